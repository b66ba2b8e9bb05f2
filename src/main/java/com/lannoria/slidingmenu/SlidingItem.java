/*
 * One lobby game as a Parcelable, so it can travel in Intents: its id, name, icon URL, version and
 * two download URLs. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding a field means changing both together.
 */
package com.lannoria.slidingmenu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 大厅中的一个游戏
 */
public class SlidingItem implements Parcelable {
	public int gameId;
	public String name;
	public String icon;
	public int version;
	public String assets;
	public String lib;

	public SlidingItem() {
	}

	protected SlidingItem(Parcel in) {
		gameId = in.readInt();
		name = in.readString();
		icon = in.readString();
		version = in.readInt();
		assets = in.readString();
		lib = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(gameId);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeInt(version);
		dest.writeString(assets);
		dest.writeString(lib);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel and Entry's readTypedList use CREATOR to rebuild items from a parcel.
	 */
	public static final Creator<SlidingItem> CREATOR = new Creator<SlidingItem>() {
		@Override
		public SlidingItem createFromParcel(Parcel in) {
			return new SlidingItem(in);
		}

		@Override
		public SlidingItem[] newArray(int size) {
			return new SlidingItem[size];
		}
	};
}
