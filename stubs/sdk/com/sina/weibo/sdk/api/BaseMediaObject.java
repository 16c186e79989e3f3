// Stand-in for the Weibo SDK media object.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
	public String actionUrl;
	public String identify;
	public String title;
	public String description;
	private Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
