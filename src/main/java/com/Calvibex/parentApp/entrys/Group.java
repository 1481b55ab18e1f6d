/*
 * A group the parent belongs to, carrying only its id. GroupsActivity parses a list of these with
 * Gson and sends one inside a Parcelable ArrayList extra. The Parcel constructor reads back the
 * single string that writeToParcel writes.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我所在的群（GetMyGroup）
 */
public class Group implements Parcelable {
	private String q_id;// 群id

	public Group() {
	}

	public Group(Parcel in) {
		q_id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(q_id);
	}

	public static final Parcelable.Creator<Group> CREATOR = new Creator<Group>() {

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}

		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}
	};

	public String getQ_id() {
		return q_id;
	}
}
