/*
 * Plain holder for one floating item: an id, a name, a description and two bitmaps, all set once
 * by the constructor.
 */
package com.dalrolia.sdk.object;

import android.graphics.Bitmap;

public class FloatingItemObj {
	public int mId;
	public String mName;
	public Bitmap mIcon;
	public Bitmap mLine;
	public String mDesc;

	public FloatingItemObj(int id, String name, Bitmap icon, Bitmap line,
			String desc) {
		this.mId = id;
		this.mName = name;
		this.mIcon = icon;
		this.mLine = line;
		this.mDesc = desc;
	}
}
