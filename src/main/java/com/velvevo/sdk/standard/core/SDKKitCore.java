/*
 * Connects a game-side SDK interface to the Downjoy SDK and a statistics SDK, delivering every
 * outcome as an SDKKitResponse with an integer request code. init creates the Downjoy instance
 * and, once it reports ready, initializes the statistics SDK. Login, payment and order queries
 * each start a call that reports back through the shared Handler, which routes by message type and
 * may chain a further request, as login does from user verification to OAuth token. One
 * response/head/body triple and the stored callbacks are shared across requests. init must run
 * before any call that uses downjoy without a null check.
 */
package com.velvevo.sdk.standard.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.InitListener;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.util.Util;
import com.velvevo.sdk.standard.ISDKKitCallBack;
import com.velvevo.sdk.standard.ISDKKitCore;
import com.velvevo.sdk.standard.beans.ResponseBody;
import com.velvevo.sdk.standard.beans.ResponseHead;
import com.velvevo.sdk.standard.beans.SDKKitResponse;
import com.sdkkit.gameplatform.statistic.SDKKitStatisticSDK;
import com.sdkkit.gameplatform.statistic.util.C;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single shared instance obtained through getInstance; each request stores its callback in a field
 * so Handler messages arriving later can find it.
 */
public class SDKKitCore implements ISDKKitCore {

	/**
	 * Assigned in init and set to null in onDestroy; login, logout, userCenter, exitGame and the
	 * payment step call it without a null check.
	 */
	private Downjoy downjoy;

	private static SDKKitCore sdkInstance;

	private Activity activity;

	/**
	 * response, head and body are replaced together by newResponseInstance; asynchronous callbacks
	 * write into whichever objects are current when they run.
	 */
	private SDKKitResponse response;

	private ResponseHead head;

	private ResponseBody body;

	/**
	 * Kept so switchAccount can rerun login with the same bundle.
	 */
	private Bundle loginBundle;
	private Bundle payBundle;

	private ISDKKitCallBack loginCallBack;

	private ISDKKitCallBack payCallBack;

	private ISDKKitCallBack logoutCallBack;

	private ISDKKitCallBack orderInfoCallBack;

	private ISDKKitCallBack switchCallBack;

	/**
	 * Set on a successful login dialog and passed to doOAuthToken during verification.
	 */
	private String memberId;

	/**
	 * Set on login and passed to the payment dialog.
	 */
	private String userName;

	private final int FLAG_LOGOUT = 0;

	private final int FLAG_SWITCH = 1;

	private int outFlag = 2;

	private String extInfo = "";

	/**
	 * Dialog amount: the bundle's "amount" when payWay is "1", otherwise 0.
	 */
	private float money;

	private String productName;

	private SDKKitCore() {
	}

	/**
	 * Lazily creates the instance while holding the class lock, so concurrent first calls share
	 * one object.
	 */
	public static SDKKitCore getInstance() {
		synchronized (SDKKitCore.class) {
			if (sdkInstance == null) {
				sdkInstance = new SDKKitCore();
			}
		}
		return sdkInstance;
	}

	@Override
	public void setContext(Context mContext) {
		this.activity = (Activity) mContext;
	}

	@Override
	public void init(Activity mContext, final Bundle bundle, final ISDKKitCallBack callBack) {
		this.activity = mContext;
		// Creates head and response before the try so the catch block can fill them.
		newResponseInstance();
		try {
			String appId = bundle.getString("appId");
			String appKey = bundle.getString("appKey");
			String merchantId = bundle.getString("merchantId");
			String serverSeqNum = bundle.getString("serverId");
			InitListener listener = new InitListener() {
				
				@Override
				public void onInitComplete() {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("gameType", bundle.getString("gameType"));
					params.put("cp", "dl");
					params.put("sdk_version", "4.2");
					// Runs only after Downjoy signals init complete; either outcome reaches init's
					// callback with code 0, status 1 on success or -1 on failure.
					SDKKitStatisticSDK.getInstance().init(activity, params, new com.sdkkit.gameplatform.statistic.util.InitListener() {
						
						@Override
						public void onSuccess() {
							SDKKitStatisticSDK.getInstance().doTmpUserSession();
							head.setStatus(1);
							head.setErrorMsg("初始化成功");
							response.setHead(head);
							callBack.onResponse(response, 0);
						}
						
						@Override
						public void onFailed() {
							head.setStatus(-1);
							head.setErrorMsg("统计SDK 初始化失败");
							response.setHead(head);
							callBack.onResponse(response, 0);
						}
					});
				}
			};
			downjoy = Downjoy.getInstance(mContext, merchantId, appId, serverSeqNum, appKey, listener);
			// A successful logout is reported to the callback given to init, and an error to the
			// one stored by logout(), or to init's before logout() has been called. Both use
			// request code 3.
			downjoy.setLogoutListener(new LogoutListener() {

				@Override
				public void onLogoutSuccess() {
					// Uses fresh objects so the logout result carries no fields left over from an
					// earlier request.
					newResponseInstance();
					head.setStatus(1);
					head.setErrorMsg("注销成功");
					response.setHead(head);
					response.setBody(body);
					callBack.onResponse(response, 3);
				}

				@Override
				public void onLogoutError(String msg) {
					newResponseInstance();
					head.setStatus(-1);
					head.setErrorMsg(msg);
					response.setHead(head);
					response.setBody(body);
					(logoutCallBack != null ? logoutCallBack : callBack).onResponse(response, 3);

				}
			});
		} catch (Exception e) {
			head.setStatus(-1);
			head.setErrorMsg(e.getMessage());
			response.setHead(head);
			callBack.onError(response, 0);
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
	}

	/**
	 * Called at the start of most requests; a request that skips it, such as pay or exitGame,
	 * reuses the previous objects.
	 */
	private void newResponseInstance() {
		response = new SDKKitResponse();
		head = new ResponseHead();
		body = new ResponseBody();
	}

	@Override
	public void login(Bundle bundle, final ISDKKitCallBack callBack) {
		newResponseInstance();
		loginCallBack = callBack;
		loginBundle = bundle;
		downjoy.openLoginDialog(activity, new CallbackListener<LoginInfo>() {

			@Override
			public void callback(int status, LoginInfo data) {
				// 2000 (success) with data signs in. Any other status reports -1 to loginCallBack,
				// 2002 as a cancel.
				if (status == 2000 && data != null) {
					memberId = data.getUmid();
					userName = data.getUserName();
					String nickname = data.getNickName();
					String token = data.getToken();
					
					head.setStatus(1);
					head.setErrorMsg("登录成功");
					body.setLoginUserId(memberId);
					body.setLoginUserName(userName);
					body.setUserNick(nickname);
					body.setUserToken(token);
					// The response is filled here but only delivered after verification.
					response.setHead(head);
					response.setBody(body);
					
					try {
						JSONObject userObj = new JSONObject();
						userObj.put("mid", memberId);
						userObj.put("token", token);
						userObj.put("version", "4.2");
						// The verification result returns through the handler and, per its
						// routing, reaches onHandleMsgAuthUser.
						SDKKitStatisticSDK.getInstance().doVerifyUserInfo(userObj.toString(), new EventHandlerCallBack(handler));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					head.setStatus(-1);
					head.setErrorMsg(status == 2002 ? "登陆取消" : "登陆失败");
					response.setHead(head);
					loginCallBack.onResponse(response, 1);
				}
			}
		});

	}
	
	// what: 1 = recharge order created, 2 = order status, 3 = OAuth token, others = user verification
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onHandleMsgPay(msg);
				break;
			case 2:
				onHandleMsgOrder(msg);
				break;
			case 3:
				try {
					// A non-zero arg1 is treated as failure by every message handled here.
					if (msg.arg1 != 0) {
						head.setStatus(-1);
						head.setErrorMsg("登陆验证失败:");
						response.setHead(head);
						loginCallBack.onResponse(response, 1);
					} else {
						head.setStatus(1);
						head.setErrorMsg("登录成功");
						// Expects data.token and data.openid; a missing key throws, and the catch
						// reports onError with code 1.
						JSONObject sJson = new JSONObject(msg.obj.toString());
						body.setLoginAuthToken(sJson.getJSONObject("data").getString("token"));
						body.setOpenId(sJson.getJSONObject("data").getString("openid"));
						response.setHead(head);
						response.setBody(body);
						// The Downjoy icon is shown and its location set only once the whole login
						// chain has succeeded.
						downjoy.showDownjoyIconAfterLogined(true);
						downjoy.setInitLocation(1);
						loginCallBack.onResponse(response, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					head.setStatus(-1);
					head.setErrorMsg("登陆验证失败:" + e.getLocalizedMessage());
					response.setHead(head);
					loginCallBack.onError(response, 1);
				}
				break;
			default:
				onHandleMsgAuthUser(msg);
				break;
			}
		}
	};
	
	@Override
	public void pay(Bundle bundle, ISDKKitCallBack callBack) {
		payCallBack = callBack;
		payBundle = bundle;
		String serverId = bundle.getString("serviceid");
		String productId = bundle.getString("productid");
		String productNum = bundle.getString("product_num");
		String orderId = bundle.getString("appOrderId");
		String notifyUrl = bundle.getString("notifyUri");
		if(bundle.getString("payWay").equals("1")) {
			money = bundle.getInt("amount");
		}else {
			money = 0;
		}
		extInfo = bundle.getString("extInfo");
		productName = bundle.getString("productName");
		
		SDKKitStatisticSDK.getInstance().doPostRechargeOrder(orderId, bundle.getInt("amount"), serverId, productId, productNum, extInfo, notifyUrl , new EventHandlerCallBack(handler));
	}
	
	/**
	 * On success, opens the Downjoy payment dialog using the order_number from the server reply;
	 * on failure, reports info.errorinfo. Every outcome reaches payCallBack with code 6, and parse
	 * errors go to onError.
	 */
	protected void onHandleMsgPay(Message msg) {
		try {
			JSONObject sJson = new JSONObject(msg.obj.toString());
			if (msg.arg1 != 0) {
				String errMsg = sJson.getJSONObject("info").getString("errorinfo");
				head.setStatus(-1);
				head.setErrorMsg(errMsg);
				response.setHead(head);
				payCallBack.onResponse(response, 6);
			} else {
				// Resets before the dialog so the payment result starts from empty objects.
				newResponseInstance();
				final String newOrderId = sJson.getJSONObject("data").getString("order_number");
				
				// productName fills both name arguments; servicename comes from the stored
				// payBundle and userName from the last login.
				downjoy.openPaymentDialog(activity, money, productName, 
						productName, newOrderId, payBundle.getString("servicename"), userName,
						new CallbackListener<String>() {

							@Override
							public void callback(int status, String data) {

								if (status == 2000) {
									// The server order number is placed in the body for both
									// success and failure so the caller can match the result.
									body.setPayKitOrderId(newOrderId);
									head.setStatus(1);
									head.setErrorMsg("支付成功");
									head.setRequestCode(6);
									response.setHead(head);
									response.setBody(body);
									// The result is posted to the UI thread before payCallBack
									// runs. Any other status, a cancel too, reports -1.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											payCallBack.onResponse(response, 6);
										}
									});
								} else {
									body.setPayKitOrderId(newOrderId);
									head.setStatus(-1);
									head.setErrorMsg("支付失败");
									response.setBody(body);
									response.setHead(head);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											payCallBack.onResponse(response, 6);
										}
									});
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			head.setStatus(-1);
			head.setErrorMsg("支付异常:" + e.getMessage());
			response.setHead(head);
			payCallBack.onError(response, 6);
		}
	}

	/**
	 * Answers getOrderInfo with code 16. Example: data {"status":"0","desc":"ok"} gives status 1,
	 * message "ok" and code "0"; any other status string gives status -1 with the same desc and
	 * code.
	 */
	private void onHandleMsgOrder(Message msg) {
		JSONObject sJson;
		try {
			sJson = new JSONObject(msg.obj.toString());
			if (msg.arg1 != 0) {
				String errMsg = sJson.getJSONObject("info").getString("errorinfo");
				head.setStatus(-1);
				head.setErrorMsg(errMsg);
				response.setHead(head);
				orderInfoCallBack.onResponse(response, 16);
			} else {
				String orderStatus = sJson.getJSONObject("data").getString("status");
				String desc = sJson.getJSONObject("data").getString("desc");
				if (orderStatus.equals("0")) {
					head.setStatus(1);
					head.setErrorMsg(desc);
					head.setCode(orderStatus);
					response.setHead(head);
					orderInfoCallBack.onResponse(response, 16);
				} else {
					head.setStatus(-1);
					head.setErrorMsg(desc);
					head.setCode(orderStatus);
					response.setHead(head);
					orderInfoCallBack.onResponse(response, 16);
				}
			}
		} catch (Exception e) {
			head.setErrorMsg(e.getMessage());
			head.setStatus(-1);
			response.setHead(head);
			orderInfoCallBack.onError(response, 16);
		}
	}
	
	/**
	 * Second step of login. On failure, reports info.errorinfo to loginCallBack with code 1. On
	 * success, requests an OAuth token for memberId, whose reply returns as message 3.
	 */
	private void onHandleMsgAuthUser(Message msg) {
		JSONObject sJson;
		try {
			sJson = new JSONObject(msg.obj.toString());
			Log.e("Downjoy", msg.obj.toString());
			if (msg.arg1 != 0) {
				String errMsg = sJson.getJSONObject("info").getString("errorinfo");
				head.setStatus(-1);
				head.setErrorMsg(errMsg);
				response.setHead(head);
				loginCallBack.onResponse(response, 1);
			} else {
				SDKKitStatisticSDK.getInstance().doOAuthToken(memberId, "", new EventHandlerCallBack(handler));
			}
		} catch (Exception e) {
			Log.e("Downjoy", e.getMessage());
			e.printStackTrace();
			head.setErrorMsg(e.getMessage());
			head.setStatus(-1);
			response.setHead(head);
			loginCallBack.onError(response, 1);
		}
	}

	@Override
	public void userCenter(Bundle bundle, ISDKKitCallBack callBack) {
		// Ignores rapid repeated taps; callBack is never invoked.
		if (!Util.isFastDoubleClick()) {
			newResponseInstance();
			downjoy.openMemberCenterDialog(activity);
		}
	}

	@Override
	public void exitGame(Activity activity, final ISDKKitCallBack callBack) {
		downjoy.openExitDialog(activity, new CallbackListener<String>() {
			@Override
			public void callback(int status, String data) {
				if (2000 == status) {
					head.setErrorMsg("确定");
					head.setStatus(1);
					response.setHead(head);
					response.setBody(body);
					callBack.onResponse(response, 8);
				} else if (2002 == status) {
					head.setErrorMsg("取消");
					head.setStatus(0);
					response.setHead(head);
					response.setBody(body);
					callBack.onResponse(response, 8);
				}
			}
		});
	}

	@Override
	public void switchAccount(Bundle bundle, final ISDKKitCallBack callBack) {
		newResponseInstance();
		outFlag = FLAG_SWITCH;
		switchCallBack = callBack;
		try {
			login(loginBundle, loginCallBack);
		} catch (Exception e) {
			head.setStatus(-1);
			head.setErrorMsg("切换账号异常" + e.getMessage());
			response.setHead(head);
			callBack.onError(response, 5);
		}
	}

	@Override
	public void onStop() {
		if ( ! SDKKitStatisticSDK.getInstance().isAppOnForeground()) {
			SDKKitStatisticSDK.getInstance().saveBackTime();
			C.isActive = false;
		}
	}

	@Override
	public void logout(Bundle bundle, final ISDKKitCallBack callBack) {
		newResponseInstance();
		logoutCallBack = callBack;
		outFlag = FLAG_LOGOUT;
		downjoy.logout(activity);
	}

	@Override
	public void onDestroy() {
		if (downjoy != null) {
			downjoy.destroy();
			downjoy = null;
		}
	}

	@Override
	public void onPause() {
		if (downjoy != null) {
			downjoy.pause();
		}
	}

	@Override
	public void onResume() {
		if (downjoy != null) {
			downjoy.resume(activity);
		}
		if ( ! C.isActive) {
			SDKKitStatisticSDK.getInstance().saveFrontTime();
			C.isActive = true;
		}
	}

	@Override
	public void getOrderInfo(Bundle bundle, final ISDKKitCallBack callBack) {
		newResponseInstance();
		orderInfoCallBack = callBack;
		String orderId = bundle.getString("appOrderId");
		SDKKitStatisticSDK.getInstance().doRechargeOrderStatus(orderId, new EventHandlerCallBack(handler));
	}

	@Override
	public void onSaveInstanceState(Bundle outState, ISDKKitCallBack callBack) {

	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		if (downjoy != null) {
			downjoy.onConfigurationChanged(paramConfiguration);
		}
	}

	@Override
	public void appAttachBaseContext(Context context, Bundle data) {

	}

	@Override
	public void appOnCreate(Context context, Bundle data) {

	}

	@Override
	public void appOnTerminate(Context context, Bundle data) {

	}

	/**
	 * Standalone entry point that URL-decodes and prints a sample server reply; it touches no SDK
	 * state.
	 */
	public static void main(String[] args) throws Exception{
		String orderInfo = "{\"info\":{\"result\":\"0\",\"errorinfo\":\"操作成功\"},\"data\":{\"original\":[]}}";
		System.out.println(URLDecoder.decode(orderInfo, "UTF-8"));
	}
}
