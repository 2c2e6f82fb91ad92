/*
 * Holds one card record and converts it from JSON, to and from an Android Parcel, or from plain
 * arguments. CREATOR rebuilds instances through the Parcel constructor, which must read fields in
 * the order writeToParcel writes them.
 */
package com.dalrolia.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardObj implements Parcelable {
	public int cId;
	public String cName;
	public String cKey;
	public String cDesc;
	public int status;

	public CardObj(int id, String name, String key, String desc, int status) {
		this.cId = id;
		this.cName = name;
		this.cKey = key;
		this.cDesc = desc;
		this.status = status;
	}

	/**
	 * Absent or null keys leave fields at 0 or null. A value of the wrong type throws a
	 * JSONException that is swallowed, which leaves that key and all later keys in this order
	 * unset.
	 */
	public CardObj(JSONObject json) {
		try {
			if (json.has("id") && !json.isNull("id")) {
				this.cId = json.getInt("id");
			}
			if (json.has("name") && !json.isNull("name")) {
				this.cName = json.getString("name");
			}
			if (json.has("key") && !json.isNull("key")) {
				this.cKey = json.getString("key");
			}
			if (json.has("description") && !json.isNull("description")) {
				this.cDesc = json.getString("description");
			}
			if (json.has("status") && !json.isNull("status")) {
				this.status = json.getInt("status");
			}
		} catch (JSONException e) {
		}
	}

	public CardObj(Parcel in) {
		this.cId = in.readInt();
		this.cName = in.readString();
		this.cKey = in.readString();
		this.cDesc = in.readString();
		this.status = in.readInt();
	}

	public static final Parcelable.Creator<CardObj> CREATOR = new Parcelable.Creator<CardObj>() {
		public CardObj createFromParcel(Parcel in) {
			return new CardObj(in);
		}

		public CardObj[] newArray(int size) {
			return new CardObj[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// The order id, name, key, description, status must match the reads in the Parcel
		// constructor.
		parcel.writeInt(cId);
		parcel.writeString(cName);
		parcel.writeString(cKey);
		parcel.writeString(cDesc);
		parcel.writeInt(status);
	}

	public String toString() {
		return this.cName;
	}
}
