/*
 * Holds one list entry with an id, a display name and a key. It is read from JSON with the keys
 * id, Text and Value, or from a Parcel written by writeToParcel. toString returns the name, so the
 * entry shows as its name wherever it is turned into text.
 */
package com.dalrolia.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemObj implements Parcelable {
	public int cId;
	public String cName;
	public String cKey;

	public ListItemObj(int id, String name, String key) {
		this.cId = id;
		this.cName = name;
		this.cKey = key;
	}

	public ListItemObj(JSONObject json) {
		try {
			if (json.has("id") && !json.isNull("id")) {
				this.cId = json.getInt("id");
			}
			if (json.has("Text") && !json.isNull("Text")) {
				// The name is trimmed, so "  Gold " becomes "Gold". The key read from Value is
				// kept exactly as given.
				this.cName = json.getString("Text");
				if (this.cName != null) {
					this.cName = this.cName.trim();
				}
			}
			if (json.has("Value") && !json.isNull("Value")) {
				this.cKey = json.getString("Value");
			}
		} catch (JSONException e) {
		}
	}

	public ListItemObj(Parcel in) {
		this.cId = in.readInt();
		this.cName = in.readString();
		this.cKey = in.readString();
	}

	public static final Parcelable.Creator<ListItemObj> CREATOR = new Parcelable.Creator<ListItemObj>() {
		public ListItemObj createFromParcel(Parcel in) {
			return new ListItemObj(in);
		}

		public ListItemObj[] newArray(int size) {
			return new ListItemObj[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(cId);
		parcel.writeString(cName);
		parcel.writeString(cKey);
	}

	public String toString() {
		return this.cName;
	}

}
