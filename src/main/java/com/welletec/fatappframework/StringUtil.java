package com.welletec.fatappframework;

public class StringUtil {

	/** Return substring of a string-ly object from '@' character inclusive, or the entire string if no '@' character is found. */
	public static String substringFromAt(Object object) {
		
		// A null object throws here. Example: "user@host" gives "@host".
		String string = object.toString();
		
		int loc = string.indexOf('@');
		return loc != -1 ? string.substring(loc) : string;
	}
}
