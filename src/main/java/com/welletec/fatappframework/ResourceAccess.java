/*
 * Gives random-access reads of APK assets through opaque AssetStream handles and reports two
 * external-storage directories. openForRead returns a handle that close, length, read and error
 * take back. Each stream emulates seeking on a forward-only InputStream by tracking position,
 * reopening to go backwards and skipping to go forwards. Both directories are derived once from
 * the external files directory and stay null when it is unavailable.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.support.annotation.Keep;
import android.util.Log;

import com.welletec.fatapptrunk.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResourceAccess {

	public class AssetStream {

		/**
		 * Stays -1 until measureLength runs; length() measures lazily on the first request.
		 */
		public long length = -1;
		public String path, fallbackPath;
		public long position;
		public InputStream stream;
		public boolean error;

		public AssetStream(AssetManager assets, String path,
					String fallbackPath)
				throws IOException {
			this.path = path;
			this.fallbackPath = fallbackPath;
			reopen(assets);
		}

		private void reopen(AssetManager assets)
				throws IOException {
			
			if(stream != null) {
				stream.close();
			}
			stream = null;

			IOException primaryError = null;
			
			try {
				// The primary path is tried first. After a fallback succeeds, path is replaced and
				// fallbackPath cleared, so later reopens go straight to the fallback.
				stream = assets.open(path);
			} catch(IOException ex) {
				primaryError = ex;
			}

			boolean usingFallback = false;
			if(stream == null && fallbackPath != null) {
				try {
					stream = assets.open(fallbackPath);
					usingFallback = true;
				} catch (IOException ignored) {
				}
			}

			if(stream == null) {
				// Only the primary path's error is reported; a fallback error is dropped.
				throw primaryError;
			}

			if(usingFallback) {
				path = fallbackPath;
				fallbackPath = null;
			}
			
			position = 0;
		}

		/**
		 * Skips in 1 MiB steps until skip returns 0 or fails, so length is the byte count reached.
		 * It leaves position at the end, so the next readAt at a smaller offset reopens the
		 * stream.
		 */
		public void measureLength(AssetManager assets) {
			
			do {
				long n;
				try {
					n = stream.skip(1024*1024);
				} catch (IOException ex) {
					ex.printStackTrace();
					n = 0;
				}
				if(n<=0) {
					break;
				}
				position += n;
			} while(true);
			
			length = position;
		}

		public void close() {
			try {
				stream.close();
				stream = null;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		public int readAt(AssetManager assets, long offset, byte[] data) {
			int rd = 0;
			
			try {
				// Backward seeks reopen from byte 0; for example, position 500 and offset 100
				// reopens, then skips 100.
				if(offset<position) {
					reopen(assets);
				}

				if(offset>position) {
					long n;
					// Loops because skip may move fewer bytes than asked, and stops when it makes
					// no progress, such as past the end of the asset.
					do {
						try {
							n = stream.skip(offset-position);
						} catch (IOException ex) {
							ex.printStackTrace();
							n = 0;
						}
						position += n;
					} while(n>0);
				}

				// If skipping fell short, offset lies beyond the data and 0 is returned without
				// reading; end of stream (-1) also becomes 0.
				if(offset == position) {
					rd = stream.read(data, 0, data.length);
					if(rd > 0) {
						position += rd;
					} else {
						rd = 0;
					}
				}
				
			} catch (IOException ex) {
				ex.printStackTrace();
				// The flag is sticky: once set, error() keeps reporting 1 for this stream.
				error = true;
			}
			
			return rd;
		}
	}

	public final AssetManager assets;
	public final File docStoreDir;
	public final File exAssetsDir;
	
	public ResourceAccess(Context context) {
		assets = context.getAssets();
		
		File ed = context.getExternalFilesDir(null);

		File ds = null;
		try {
			// A null ed throws here and leaves docStoreDir null.
			ds = new File(ed.getPath(), "docstore");
		} catch(NullPointerException ignored) {
		}
		docStoreDir = ds;
				
		File exa = null;
		try {
			// <grandparent>/<parent name>.exassets/<external files dir name>
			File exad = new File(ed.getParentFile().getParentFile(), ed.getParentFile().getName() + ".exassets");
			// Any missing parent throws NullPointerException and leaves exAssetsDir null.
			exa = new File(exad, ed.getName());
		} catch(NullPointerException ignored) {
		}
		exAssetsDir = exa;
	}

	@Keep
	void requireDocStore() {
		if(!haveDocStore()) {
			AppContextHolder.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					FatAppDialogs.showNoExternalStorageDialog();
				}
			});
		}
	}

	@Keep
	String getDocStorePath() {
		return docStoreDir != null ? docStoreDir.getAbsolutePath() : null;
	}
	
	@Keep
	boolean haveDocStore() {
		boolean haveStorage = false;
		if(docStoreDir != null) {
			String state = Environment.getExternalStorageState();
			if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
				// mkdirs returns false when the directory already exists, so isDirectory covers
				// that case.
				if(docStoreDir.mkdirs() || docStoreDir.isDirectory()) {
					haveStorage = true;
				}
			}
		}
		return haveStorage;
	}

	@Keep
	String getExAssetPath() {
		return exAssetsDir != null ? exAssetsDir.getAbsolutePath() : null;
	}

	@Keep
	boolean haveExAssets() {
		boolean haveStorage = false;
		if(exAssetsDir != null) {
			String state = Environment.getExternalStorageState();
			if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
				haveStorage = exAssetsDir.exists();
			}
		}
		return haveStorage;
	}

	@Keep
	long getFreeSpace() {
		// Returns 0 both when no docstore is available and when it has no free space.
		return haveDocStore() ? docStoreDir.getFreeSpace() : 0;
	}

	@Keep
	Object openForRead(String path, boolean quiet) {
		
		// Only names ending in .zip get a fallback: the same name with .ogg appended.
		String fallbackPath =  path.endsWith(".zip") ? path + ".ogg" : null;
		
		AssetStream stream;
		try {
			stream = new AssetStream(assets, path, fallbackPath);
		} catch (IOException ex) {
			if(!quiet) {
				Log.w("FatApps", "Failed to open file " + path + (fallbackPath == null ? "" : " | " + fallbackPath) + " for read");
			}
			stream = null;
		}
		return stream;
	}

	@Keep
	void close(Object opaque) {
		if(opaque instanceof AssetStream) {
			((AssetStream)opaque).close();
		}
	}

	@Keep
	long length(Object opaque) {
		long length = -1;
		if(opaque instanceof AssetStream) {
			AssetStream stream = (AssetStream)opaque;
			if(stream.length < 0) {
				stream.measureLength(assets);
			}
			length = stream.length;
		}
		return length;
	}

	@Keep
	int read(Object opaque, long offset, byte[] data) {
		int bytesRead = 0;
		
		if(opaque instanceof AssetStream) {
			bytesRead = ((AssetStream)opaque).readAt(assets, offset, data);
		}
		
		return bytesRead;
	}

	@Keep
	int error(Object opaque) {
		
		boolean err = false;

		if(opaque instanceof AssetStream) {
			err = ((AssetStream)opaque).error;
		}

		return err ? 1 : 0;
	}

	@Keep
	void release() {
	}
}
