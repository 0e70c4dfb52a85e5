// Stand-in for the Downjoy channel SDK, a sign-in and billing service that is not rebuilt here:
// plain dialogs for login, payment, member centre and exit, accounts kept in memory, and a payment
// that is never made (Pay answers unpaid unless a test's own call sets paymentSucceeds).
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Downjoy {

    /** Only a test's own call sets this. */
    public static boolean paymentSucceeds;

    private static final Downjoy instance = new Downjoy();

    private final Map<String, String> umids = new HashMap<>();
    private LoginInfo account;
    private LogoutListener logoutListener;

    public static Downjoy getInstance(Context context, String merchantId, String appId,
                                      String serverSeqNum, String appKey, InitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("appId and appKey are required");
        }
        new Handler(Looper.getMainLooper()).post(listener::onInitComplete);
        return instance;
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public void openLoginDialog(Activity activity, final CallbackListener<LoginInfo> listener) {
        final EditText name = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle("Downjoy login").setView(name)
                .setPositiveButton("Login", (dialog, which) -> {
                    String userName = name.getText().toString().trim();
                    if (userName.isEmpty()) {
                        listener.callback(2001, null);
                        return;
                    }
                    String umid = umids.computeIfAbsent(userName, n -> String.valueOf(10000 + umids.size()));
                    account = new LoginInfo(umid, userName, userName, UUID.randomUUID().toString());
                    listener.callback(2000, account);
                })
                .setNegativeButton("Cancel", (dialog, which) -> listener.callback(2002, new LoginInfo(null, null, null, null)))
                .show();
    }

    public void openPaymentDialog(Activity activity, float money, String productName, String body,
                                  String orderNo, String serverName, String userName,
                                  CallbackListener<String> listener) {
        new AlertDialog.Builder(activity).setTitle("Downjoy payment").setMessage(productName + ": " + money)
                .setPositiveButton("Pay", (dialog, which) -> listener.callback(paymentSucceeds ? 2000 : 2001, orderNo))
                .setNegativeButton("Cancel", (dialog, which) -> listener.callback(2002, orderNo))
                .show();
    }

    public void openExitDialog(Activity activity, final CallbackListener<String> listener) {
        new AlertDialog.Builder(activity).setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.callback(2000, null))
                .setNegativeButton("Cancel", (dialog, which) -> listener.callback(2002, null))
                .show();
    }

    public void openMemberCenterDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Member centre")
                .setMessage(account == null ? "Not signed in" : account.getUserName()).show();
    }

    public void logout(Activity activity) {
        if (account == null) {
            logoutListener.onLogoutError("Not signed in");
        } else {
            account = null;
            logoutListener.onLogoutSuccess();
        }
    }

    public void showDownjoyIconAfterLogined(boolean show) {
    }

    public void setInitLocation(int location) {
    }

    public void pause() {
    }

    public void resume(Activity activity) {
    }

    public void destroy() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }
}
