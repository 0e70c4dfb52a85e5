package com.velvevo.sdk.standard;

import com.velvevo.sdk.standard.beans.SDKKitResponse;

/** Implemented by the game: receives each response with the request code it answers. */
public interface ISDKKitCallBack {

	void onResponse(SDKKitResponse response, int requestCode);

	void onError(SDKKitResponse response, int requestCode);
}
