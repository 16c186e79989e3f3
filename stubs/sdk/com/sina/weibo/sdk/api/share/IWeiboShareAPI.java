// Stand-in for the Weibo SDK share API.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	public boolean registerApp();

	public boolean sendRequest(Activity activity, BaseRequest request);
}
