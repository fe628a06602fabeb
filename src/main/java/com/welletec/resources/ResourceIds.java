/*
 * Holds integer resource ids for one layout and one view, grouped in nested classes by kind.
 */
package com.welletec.resources;

/**
 * Generated resource ids
 */
public final class ResourceIds {

	 public static final class LayoutIds {
	        public static final int star_rating_layout = 0x7f040039;
	    }

	    public static final class ViewIds {
	        public static final int ratingBar = 0x7f0d0093;
	    }
}
