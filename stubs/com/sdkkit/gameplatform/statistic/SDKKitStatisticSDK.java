// Stand-in for the statistics SDK and its server, which are not rebuilt here: users, tokens and
// recharge orders live in memory, and each reply has the server's envelope
// {"info":{"result":...,"errorinfo":...},"data":{...}}. Orders stay unpaid unless a test's own
// call marks one paid with markPaid.
package com.sdkkit.gameplatform.statistic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.sdkkit.gameplatform.statistic.util.InitListener;
import com.sdkkit.gameplatform.statistic.util.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SDKKitStatisticSDK {

    private static final int RECHARGE_ORDER = 1, ORDER_STATUS = 2, OAUTH_TOKEN = 3, VERIFY_USER = 4;

    private static final SDKKitStatisticSDK instance = new SDKKitStatisticSDK();

    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private Activity activity;
    private String session;
    private long backTime, frontTime;

    public static SDKKitStatisticSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, Map<String, Object> params, InitListener listener) {
        this.activity = activity;
        if (params.get("gameType") == null) {
            listener.onFailed();
        } else {
            listener.onSuccess();
        }
    }

    /** Opens a guest session until the user signs in. */
    public void doTmpUserSession() {
        session = "guest-" + UUID.randomUUID();
    }

    public void doVerifyUserInfo(String userInfo, RequestCallBack callBack) throws JSONException {
        JSONObject user = new JSONObject(userInfo);
        String mid = user.optString("mid");
        if (mid.isEmpty() || user.optString("token").isEmpty()) {
            reply(callBack, VERIFY_USER, "mid and token are required", null);
        } else {
            session = mid;
            reply(callBack, VERIFY_USER, null, Map.of("mid", mid));
        }
    }

    public void doOAuthToken(String mid, String code, RequestCallBack callBack) {
        if (TextUtils.isEmpty(mid)) {
            reply(callBack, OAUTH_TOKEN, "mid is required", null);
        } else {
            reply(callBack, OAUTH_TOKEN, null, Map.of("token", UUID.randomUUID().toString(),
                    "openid", UUID.nameUUIDFromBytes(mid.getBytes()).toString()));
        }
    }

    public void doPostRechargeOrder(String orderId, int amount, String serverId, String productId,
                                    String productNum, String extInfo, String notifyUrl,
                                    RequestCallBack callBack) {
        if (TextUtils.isEmpty(orderId) || amount <= 0) {
            reply(callBack, RECHARGE_ORDER, "orderId and an amount above 0 are required", null);
            return;
        }
        Map<String, Object> order = new HashMap<>(Map.of("order_number", "P" + UUID.randomUUID(),
                "amount", amount, "status", "1", "desc", "unpaid"));
        orders.put(orderId, order);
        reply(callBack, RECHARGE_ORDER, null, order);
    }

    public void doRechargeOrderStatus(String orderId, RequestCallBack callBack) {
        Map<String, Object> order = orders.get(orderId);
        reply(callBack, ORDER_STATUS, order == null ? "unknown order " + orderId : null, order);
    }

    /** For a test's own call only: the order's payment has arrived. */
    public void markPaid(String orderId) {
        orders.get(orderId).putAll(Map.of("status", "0", "desc", "paid"));
    }

    public boolean isAppOnForeground() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.processName.equals(activity.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public void saveBackTime() {
        backTime = System.currentTimeMillis();
    }

    public void saveFrontTime() {
        frontTime = System.currentTimeMillis();
    }

    private static void reply(RequestCallBack callBack, int what, String error, Map<String, ?> data) {
        Map<String, String> info = Map.of("result", error == null ? "0" : "1", "errorinfo", error == null ? "ok" : error);
        callBack.onResult(what, error == null ? 0 : 1,
                new JSONObject(Map.of("info", info, "data", data == null ? Map.of() : data)).toString());
    }
}
