package com.velvevo.sdk.standard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The channel SDK as the game's Java side drives it. Results reach the game through
 * {@link ISDKKitCallBack} with the request code of the call that asked.
 */
public interface ISDKKitCore {

	void setContext(Context mContext);

	void init(Activity mContext, Bundle bundle, ISDKKitCallBack callBack);

	void onNewIntent(Intent newIntent);

	void login(Bundle bundle, ISDKKitCallBack callBack);

	void pay(Bundle bundle, ISDKKitCallBack callBack);

	void userCenter(Bundle bundle, ISDKKitCallBack callBack);

	void exitGame(Activity activity, ISDKKitCallBack callBack);

	void switchAccount(Bundle bundle, ISDKKitCallBack callBack);

	void onStop();

	void logout(Bundle bundle, ISDKKitCallBack callBack);

	void onDestroy();

	void onPause();

	void onResume();

	void getOrderInfo(Bundle bundle, ISDKKitCallBack callBack);

	void onSaveInstanceState(Bundle outState, ISDKKitCallBack callBack);

	void onConfigurationChanged(Configuration paramConfiguration);

	void appAttachBaseContext(Context context, Bundle data);

	void appOnCreate(Context context, Bundle data);

	void appOnTerminate(Context context, Bundle data);
}
