package com.spika.dms;

/**
 * Stand-in for the DMS library's container record (the native DMS library can't be had): the
 * fields the app reads of a browsed directory.
 */
public class LMCContainer {
	public String browseID;
	public String title;
	public String albumArtUri;
	public String albumArtLocalPath;
}
