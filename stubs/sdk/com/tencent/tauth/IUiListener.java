// Stand-in for the QQ SDK result listener.
package com.tencent.tauth;

public interface IUiListener {
	public void onComplete(Object response);

	public void onError(UiError error);

	public void onCancel();
}
