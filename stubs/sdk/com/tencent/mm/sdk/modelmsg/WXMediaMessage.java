// Stand-in for the WeChat SDK share message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * setThumbImage here only keeps the bitmap, unlike the WeChat SDK, which compresses it into
 * thumbData bytes.
 */
public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;
	private Bitmap thumbImage;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public final void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
