/*
 * Holds the ads analytics category and the screen-class values that are compared with the screen
 * integer resource.
 */
package com.garlemex.ads;

class Constants {

	public static final String ANALYTICS_CATEGORY = "Ad";
	
	public static final int PHONE = 0;
	
	public static final int TABLET_PORTRAIT = 1;
	
	public static final int TABLET_LANDSCAPE = 2;
}
