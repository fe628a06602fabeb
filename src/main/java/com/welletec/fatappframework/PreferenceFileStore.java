/*
 * Stores string values in SharedPreferences and mirrors them as files in a directory on external
 * storage. The files' names and contents pass through character transforms. getValue reads
 * preferences first and falls back to the file, copying anything found back into preferences.
 * putValue writes both stores, and removeValue deletes from both. storageDirectory finds or
 * creates the mirror directory and caches its path in a static field shared by all calls.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.welletec.fatapptrunk.AppContextHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;

public class PreferenceFileStore {

	static String cachedDirPath = null;
	static String fileMarker = null;

	private static SharedPreferences preferences() {
		return AppContextHolder.context.getSharedPreferences("com.welletec.android.framework.KeychainSimulation", Context.MODE_PRIVATE);
	}

	/**
	 * Joins the dot-separated segments and shifts each digit (mod 10) or letter (mod 26) by an
	 * offset taken from a repeating four-entry table. Other characters are unchanged. The result
	 * is re-split using the segment lengths in reverse order: "ab.cde" is cut into the first 3
	 * characters, then 2. The total length always stays the same.
	 */
	private static String scrambleName(String str) {
		String[] bits = str.split("\\.");
		int i, numBits = bits.length;
		String combined = "";

		for (i = 0; i != numBits; ++i) {
			combined = combined + bits[i];
		}

		char[] chars = combined.toCharArray();
		int charOffset = 0;
		int numChars = chars.length;
		final int[] charOffsets = {10, 22, 9, 18};
		int numCharOffsets = charOffsets.length;

		for (i = 0; i != numChars; ++i) {
			char c = chars[i];

			if (c >= '0' && c <= '9') {
				c -= '0';
				c += charOffsets[charOffset];
				c %= 10;
				c += '0';
			} else if (c >= 'A' && c <= 'Z') {
				c -= 'A';
				c += charOffsets[charOffset];
				c %= 26;
				c += 'A';
			} else if (c >= 'a' && c <= 'z') {
				c -= 'a';
				c += charOffsets[charOffset];
				c %= 26;
				c += 'a';
			}

			chars[i] = c;
			++charOffset;

			if (charOffset == numCharOffsets) {
				charOffset = 0;
			}
		}

		combined = new String(chars);
		String leading = "";
		int offset = 0;

		// Re-split the scrambled string using the segment lengths in reverse order
		for (i = numBits - 1; i >= 0; --i) {
			int bitLength = bits[i].length();
			if (offset > 0) {
				leading = leading + ".";
			}
			leading = leading + combined.substring(offset, offset + bitLength);
			offset += bitLength;
		}

		return leading;
	}

	/**
	 * Returns null when media is not mounted, when there is no external files directory, when the
	 * package name is 12 characters or fewer, or when the package name is absent from the path.
	 */
	private static File storageDirectory(boolean create) {
		File d = null;

		String state = Environment.getExternalStorageState();

		if (state == null || !Environment.MEDIA_MOUNTED.equals(state)) {
			return d;
		}

		if (cachedDirPath != null) {
			d = new File(cachedDirPath);
		} else {
			Context cx = AppContextHolder.context;

			File dir = cx.getExternalFilesDir(null);

			if (dir == null) {
				return d;
			}

			String path = dir.getPath();
			String packageName = cx.getPackageName();

			if (path == null || packageName == null) {
				return d;
			}

			// The marker name is the length of the package name followed by "ff", for example
			// "20ff" for a 20-character name.
			fileMarker = packageName.length() + "ff";

			int pLen = packageName.length();

			if (pLen <= 12) {
				return d;
			}

			int pOfs = path.lastIndexOf(packageName);

			if (pOfs < 0) {
				return d;
			}

			// Only the last occurrence of the package name in the path is replaced.
			path = path.substring(0, pOfs) + scrambleName(packageName) + path.substring(pOfs + pLen);

			String pathBase = path;
			int i;

			// Tries the base path, then base.1 up to base.98. The first missing directory is
			// created if allowed. An existing directory is used only if it holds the marker file.
			// If all 99 candidates exist without a marker, the result is null.
			for (i = 0; i < 99; ++i) {
				if (i > 0) {
					path = pathBase + "." + String.valueOf(i);
				}

				d = new File(path);

				if (!d.exists()) {
					if (create) {
						if (d.mkdirs()) {
							File f = new File(path + "/" + fileMarker);
							try {
								if (f.createNewFile()) {
									// The path is cached only once the marker exists. If mkdirs
									// succeeds but the marker fails, the directory is still
									// returned for this call, but the search runs again next time.
									cachedDirPath = path;
								}
							} catch (IOException e) {
							}
						}
					} else {
						d = null;
					}
					break;
				}

				File m = new File(path + "/" + fileMarker);
				if (m.exists()) {
					cachedDirPath = path;
					break;
				}
			}

			if (i == 99) {
				d = null;
			}
		}

		return d;
	}

	private static String scrambleKey(String str) {
		char[] chars = str.toCharArray();
		int i, numChars = chars.length;

		for (i = 0; i != numChars; ++i) {
			char c = chars[i];

			// Only characters from '@' to 'z' whose low four bits are 1 to 10 are XORed with '0'.
			// All other characters pass through unchanged.
			if (c >= '@' && c <= 'z' && (c & 15) >= 1 && (c & 15) <= 10) {
				c ^= '0';
			}

			chars[i] = c;
		}

		return new String(chars);
	}

	private static String scrambleValue(String v) {
		char[] chars = v.toCharArray();
		int i, numChars = chars.length;

		for (i = 0; i != numChars; ++i) {
			char c = chars[i];

			// Bit 6 survives both XORs, so the same branch is taken again on the output and the
			// transform undoes itself. For example, 'A' becomes 'q' and 'q' becomes 'A'. This is
			// why getValue reuses it to read files back.
			if (c >= ' ' && c <= '\u007f') {
				c ^= 16;
				if (c >= '@') {
					c ^= 32;
				}
			}

			chars[i] = c;
		}

		return new String(chars);
	}

	public static String getValue(String key) {
		SharedPreferences prefs = preferences();

		String v = prefs.getString(key, null);

		if (v == null) {
			// Counts the steps reached, so a NullPointerException reports where it happened. LOC1
			// means inside storageDirectory, LOC3 inside scrambleKey, and LOC5 inside
			// scrambleValue.
			int fail = 1;

			try {
				File d = PreferenceFileStore.storageDirectory(false);
				++fail;

				if (d != null) {
					++fail;
					String filename = scrambleKey(key);
					++fail;
					File f = new File(d.getPath() + "/" + filename);

					Scanner s;

					try {
						s = new Scanner(f);
					} catch (IOException e) {
						s = null;
					}

					if (s != null) {
						try {
							// An empty file has no token; it reads as a bad checksum.
							String ss = s.useDelimiter("\\Z").hasNext() ? s.next() : "";
							// The first 11 characters hold the right-aligned decimal hashCode of
							// the rest, as written by putValue. Bad numbers, a wrong hash or short
							// files leave v null.
							if (ss.length() >= 11) {
								String chk = ss.substring(0,11).trim();
								String hashable = ss.substring(11);
								try {
									if (hashable.hashCode() == Integer.valueOf(chk).intValue()) {
										++fail;
										v = scrambleValue(hashable);
										++fail;
									}
								} catch (NumberFormatException e) {
									// Ignore
								}
							}
						} finally {
							s.close();
						}
					}
				}

				/*
				 * Something in the above has modified v (most likely) so
				 * migrate it into preferences.
				 */
				if (v != null) {
					SharedPreferences.Editor e = prefs.edit();
					e.putString(key, v);
					e.commit();
				}
			} catch (NullPointerException e) {
				NullPointerException located = new NullPointerException("(LOC" + fail + ")");
				located.initCause(e);
				throw located;
			}
		}

		return v;
	}

	public static void putValue(String key, String value) {
		File d = PreferenceFileStore.storageDirectory(true);

		if (d != null) {
			String filename = scrambleKey(key);
			String scrambled = scrambleValue(value);

			FileWriter s;

			try {
				File f = new File(d.getPath() + "/" + filename);
				s = new FileWriter(f);

				try {
					int hashed = scrambled.hashCode();
					// With a null Locale no localization is applied, so the width-11 field holds
					// plain digits that Integer.valueOf can parse back.
					s.write(String.format((Locale) null, "%11d", hashed) + scrambled);
				} catch (IOException e) {
					// Write failures are ignored; the value still goes to preferences
				} finally {
					try {
						s.close();
					} catch (IOException e) {
						// And if failed, nothing we can do
					}
				}
			} catch (IOException e) {
				// fall through to sharedprefs then
			}
		}

		// Preferences are written even when the file step fails or no directory is available.
		SharedPreferences prefs = PreferenceFileStore.preferences();

		SharedPreferences.Editor e = prefs.edit();

		e.putString(key, value);
		e.commit();
	}

	public static void removeValue(String key) {
		// Passes false so removing a value never creates the mirror directory.
		File d = PreferenceFileStore.storageDirectory(false);

		if (d != null) {
			String filename = scrambleKey(key);
			File f = new File(d.getPath() + "/" + filename);
			if (f.exists()) {
				f.delete();
			}
		}

		SharedPreferences p = PreferenceFileStore.preferences();
		SharedPreferences.Editor e = p.edit();
		e.remove(key);
		e.commit();
	}

}
