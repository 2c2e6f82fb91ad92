/*
 * Holds one ad entry: its id, type, screen and media links, plus app details and two optional
 * bitmaps. It can be built from fixed literal values, from JSON, or from a Parcel. CREATOR uses
 * the Parcel constructor so instances can pass between Android components. The two Bitmap fields
 * are not part of the parcel, so they are null after unparceling.
 */
package com.dalrolia.sdk.object;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GosuAdsObj implements Parcelable {
	public String adsId;
	public String adsType;
	public String adsScreen;
	public String adsVideoLink;
	public String adsImageLink;
	public Bitmap bmBG;

	public String adsAppName;
	public Bitmap bmAppIcon;
	public String adsAppLink;
	public String adsAppIcon;
	public String adsAppCapt;
	public double adsAppRate;
	public int adsAmount;
	public String adsAppDesc;

	public GosuAdsObj() {
		this.bmBG = null;
		this.bmAppIcon = null;
		
		this.adsId = "1";
		this.adsAppName = "Mã Đạp Thiên Quân";
		this.adsType = "static";
		this.adsScreen = "home";
		
		this.adsVideoLink = "http://ads.example/m357_video.mp4";
		this.adsImageLink = "http://cdn.example/xMedia/test/m357_a.png";
		this.adsAmount = 10;
		
		this.adsAppLink = "https://play.google.com/store/apps/details?id=vn.gosu.mdtq";
		this.adsAppIcon = "http://cdn.example/xMedia/test/m357_icon.jpg";
		this.adsAppDesc = "4.9 ★  (10,999,990)  FREE   GGPLAY";
		this.adsAppCapt = "vn.gosu.mdtq";
		this.adsAppRate = 4.9;
	}

	/**
	 * Only id, type, screen, vid_link and img_link come from the JSON. The app fields get the
	 * fixed values below whatever the JSON holds, and the bitmaps stay null.
	 */
	public GosuAdsObj(JSONObject json) {
		try {
			if (json.has("id") && !json.isNull("id")) {
				this.adsId = json.getString("id");
			}
			if (json.has("type") && !json.isNull("type")) {
				this.adsType = json.getString("type");
			}
			if (json.has("screen") && !json.isNull("screen")) {
				this.adsScreen = json.getString("screen");
			}
			if (json.has("vid_link") && !json.isNull("vid_link")) {
				this.adsVideoLink = json.getString("vid_link");
			}

			if (json.has("img_link") && !json.isNull("img_link")) {
				this.adsImageLink = json.getString("img_link");
			}

			// These assignments run after the reads inside the try. A JSONException on an earlier
			// key skips them and leaves the app strings null, the rate 0.0 and the amount 0.
			this.adsAppName = "";
			this.adsAppDesc = "";
			this.adsAppLink = "";
			this.adsAppIcon = "";
			this.adsAppCapt = "";
			this.adsAppRate = 5.0;
			this.adsAmount = 0;

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public GosuAdsObj(Parcel in) {
		// The read order, with adsAppDesc right after adsAppName, must match writeToParcel
		// exactly. Any mismatch shifts every later value.
		this.adsId = in.readString();
		this.adsType = in.readString();
		this.adsScreen = in.readString();
		this.adsVideoLink = in.readString();
		this.adsImageLink = in.readString();

		this.adsAppName = in.readString();
		this.adsAppDesc = in.readString();
		this.adsAppLink = in.readString();
		this.adsAppIcon = in.readString();
		this.adsAppCapt = in.readString();
		this.adsAppRate = in.readDouble();
		this.adsAmount = in.readInt();
	}

	public static final Parcelable.Creator<GosuAdsObj> CREATOR = new Parcelable.Creator<GosuAdsObj>() {
		public GosuAdsObj createFromParcel(Parcel in) {
			return new GosuAdsObj(in);
		}

		public GosuAdsObj[] newArray(int size) {
			return new GosuAdsObj[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(adsId);
		parcel.writeString(adsType);
		parcel.writeString(adsScreen);
		parcel.writeString(adsVideoLink);
		parcel.writeString(adsImageLink);

		parcel.writeString(adsAppName);
		parcel.writeString(adsAppDesc);
		parcel.writeString(adsAppLink);
		parcel.writeString(adsAppIcon);
		parcel.writeString(adsAppCapt);
		parcel.writeDouble(adsAppRate);
		parcel.writeInt(adsAmount);
	}

	public String toString() {
		// Returns the id, which is null if the JSON had no usable id.
		return this.adsId;
	}
}
