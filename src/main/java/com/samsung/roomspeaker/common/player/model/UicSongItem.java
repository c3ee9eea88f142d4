/*
 * Holds one track, station, queue row or popup option from a speaker's answer in public fields.
 * PlayerService fills an item by reflection, matching each answer value's name to a public field's
 * name and parsing the text for int and boolean fields, then puts the item in a Bundle for the
 * controller; the parcel carries the whole object by Java serialization.
 */
package com.samsung.roomspeaker.common.player.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A track, station or queue row as a speaker describes it. Each music service names its values
 * its own way, so the fields carry the names the service's answers use.
 */
public class UicSongItem implements PlayableItem, Parcelable, Serializable, Cloneable {

	/**
	 * Fixed at 1 so the serialized form's id does not follow from the class's members.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each field name is an answer's value name: PlayerService sets a field only when a value has
	 * exactly that name, so renaming a field stops it being filled.
	 */
	public String id;
	public String title;
	public String name;
	public String songName;
	public String displayName;
	public String artist;
	public String artistName;
	public String album;
	public String albumName;
	public String thumbnailUrl;
	public String coverUrl;
	public String imageUrl;
	public String subtitle;
	public String playTime;
	/**
	 * An int field with no matching value stays 0; a value goes through CommonUtils.parseInt with
	 * default 0.
	 */
	public int duration;
	public int currentTime;
	public String playStatus;
	public String udn;
	public String serverUdn;
	public String sourceDeviceId;
	public String trackId;
	public String songId;
	public String mediaId;
	public String contentId;
	public String itemId;
	public String selectItemId;
	public String objectId;
	public String stationId;
	public String stationName;
	public String mixName;
	public String contentType;
	public String source;
	public String sourceType;
	public String serviceName;
	public String playType;
	public String mode;
	public String queueFlag;
	public String singleTrack;
	public String singleTrackFlag;
	public String trackKey;
	public String prime;
	public String audioQuality;
	public String quality;
	public String extraText;
	public String message;
	public String infoMessage;
	public String errorMessage;
	public String optionId;
	public String optionName;
	public String actionType;
	public String actionUrl;
	/**
	 * Boolean fields become true only for "true" or "on" in any case, or "1"; any other value sets
	 * false.
	 */
	public boolean favorite;
	public boolean isFavorite;
	public boolean favoriteTrack;
	public boolean favoriteAlbum;
	public boolean favoriteArtist;
	public boolean liked;
	public boolean inMyJuke;
	public boolean showThumbs;
	public boolean ratingEnabled;
	public boolean isLoading;
	public boolean liveFlag;
	public int favoriteState;
	public int likeState;
	public int likeStatus;
	public int rating;
	public int allowFeedback;
	public int playMode;
	public int playlistIndex;
	public int playlistSize;
	public int queueCount;
	public int listCount;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getServerUdn() {
		return serverUdn;
	}

	public String getSourceDeviceId() {
		return sourceDeviceId;
	}

	public String getTrackId() {
		return trackId;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getSelectItemId() {
		return selectItemId;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getOptionId() {
		return optionId;
	}

	public String getOptionName() {
		return optionName;
	}

	public String getActionType() {
		return actionType;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	/**
	 * Object.clone makes a shallow copy; the fields are Strings and primitives, so the copy shares
	 * nothing it can change. The exception never comes, as the class is Cloneable.
	 */
	public UicSongItem copy() throws CloneNotSupportedException {
		return (UicSongItem) clone();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the whole object by Java serialization, so every field crosses the parcel with no
		// change here.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<UicSongItem> CREATOR = new Parcelable.Creator<UicSongItem>() {
		@Override
		public UicSongItem createFromParcel(Parcel in) {
			return (UicSongItem) in.readSerializable();
		}

		@Override
		public UicSongItem[] newArray(int size) {
			return new UicSongItem[size];
		}
	};
}
