// Stand-in for the Weibo SDK message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public BaseMediaObject mediaObject;
}
