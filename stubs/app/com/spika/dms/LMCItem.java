package com.spika.dms;

/**
 * Stand-in for the DMS library's item record (the native DMS library can't be had): the fields
 * the app reads of a browsed media file.
 */
public class LMCItem {
	public String browseID;
	public String parentID;
	public String title;
	public String localFilePath;
	public String artist;
	public String genre;
	public String album;
	public String year;
	public long duration;
	public String albumArtUri;
	public String albumArtLocalPath;
	public long mediaID;
	public long albumID;
	public long artistID;
}
