/*
 * Course category with an id and a name that can be passed between Android components as a
 * Parcelable. writeToParcel writes id then name, the Parcel constructor reads them back in that
 * same sequence, and CREATOR calls that constructor to rebuild an object.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程分类
 */
public class GetAllSeedTypeEntity implements Parcelable {
	private String id;
	private String name;

	public GetAllSeedTypeEntity() {
	}

	public GetAllSeedTypeEntity(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	@Override
	public int describeContents() {
		// Nothing special such as a file descriptor is written, so the content flags are zero.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<GetAllSeedTypeEntity> CREATOR = new Creator<GetAllSeedTypeEntity>() {

		@Override
		public GetAllSeedTypeEntity[] newArray(int size) {
			return new GetAllSeedTypeEntity[size];
		}

		@Override
		public GetAllSeedTypeEntity createFromParcel(Parcel source) {
			return new GetAllSeedTypeEntity(source);
		}
	};

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
