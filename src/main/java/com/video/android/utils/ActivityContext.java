/*
 * Parcelable wrapper around a string-keyed map, so request parameters can travel in intent extras.
 */
package com.video.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ActivityContext implements Parcelable {
	/**
	 * Null until setMap or unparceling fills it; writeToParcel writes whatever it holds.
	 */
	protected HashMap<String, Object> map = null;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeMap(map);
	}

	public static final Parcelable.Creator<ActivityContext> CREATOR = new Creator<ActivityContext>() {

		public ActivityContext createFromParcel(Parcel source) {
			ActivityContext result = new ActivityContext();
			// The map is rebuilt from the parcel as a new HashMap.
			result.map = source.readHashMap(HashMap.class.getClassLoader());
			return result;
		}

		public ActivityContext[] newArray(int size) {
			return null;
		}

	};

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

}
