/*
 * Runs one pass through the library in order: alarm notification, init, login, pay, order check
 * and exit. After each step the main looper is idled so queued callbacks are delivered before the
 * next step. Dialogs raised by the SDK are answered by clicking their buttons through
 * Robolectric's shadows. The class is its own ISDKKitCallBack, so every answer arrives in
 * onResponse or onError and is printed with its request code.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.quanozo.infinitytower.notification.AlarmReceiver;
import com.velvevo.sdk.standard.ISDKKitCallBack;
import com.velvevo.sdk.standard.ISDKKitCore;
import com.velvevo.sdk.standard.beans.ResponseBody;
import com.velvevo.sdk.standard.beans.SDKKitResponse;
import com.velvevo.sdk.standard.core.SDKKitCore;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: plays the host's part (Android starting the game, then the game's C# and Java
 * sides calling the library) and prints what the library answers. It asserts nothing.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample implements ISDKKitCallBack {

    @Override
    public void onResponse(SDKKitResponse response, int requestCode) {
        // Some replies carry no body, so the user and order fields are printed only when it is
        // present.
        ResponseBody b = response.getBody();
        System.out.println("response " + requestCode + ": status " + response.getHead().getStatus() + ", "
                + response.getHead().getErrorMsg() + (b == null ? "" : ", user " + b.getLoginUserId() + " "
                + b.getLoginUserName() + " " + b.getUserNick() + ", token " + b.getUserToken() + ", auth token "
                + b.getLoginAuthToken() + ", openid " + b.getOpenId() + ", order " + b.getPayKitOrderId()));
    }

    @Override
    public void onError(SDKKitResponse response, int requestCode) {
        // An error is printed as the same line as a normal reply, with an "error " prefix.
        System.out.print("error ");
        onResponse(response, requestCode);
    }

    /**
     * Reads alternating keys and values as strings. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Bundle bundle(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        // Robolectric's simulated clock is set to the wall clock so the alarm time computed from
        // Calendar lies ahead of it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        AlarmReceiver.startAlarm("Tower", "Energy full", "Come back and climb", at.get(Calendar.HOUR_OF_DAY),
                at.get(Calendar.MINUTE), false, 1);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Only one alarm is scheduled, so the earliest pending one is the one just set.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        // Exactly one notification has been posted at this point, so index 0 is the alarm's.
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                + n.extras.getString(Notification.EXTRA_TEXT) + ", icon " + n.icon);

        ISDKKitCore sdk = SDKKitCore.getInstance();
        // SDKKitCoreTest shows init answering status -1 when merchantId, serverId or gameType are
        // left out.
        sdk.init(activity, bundle("appId", "1001", "appKey", "key", "merchantId", "1", "serverId", "1",
                "gameType", "rpg"), this);
        idle();

        sdk.login(new Bundle(), this);
        // The login dialog's view is a single EditText, and the name typed there becomes the
        // signed-in user's name.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(login).getView()).setText("player1");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Bundle pay = bundle("serviceid", "1", "productid", "gems60", "product_num", "1", "appOrderId", "A-1",
                "notifyUri", "", "payWay", "1", "extInfo", "", "productName", "60 gems", "servicename", "Server 1");
        // The amount goes in as an int, not a string. SDKKitCoreTest shows an amount of 0 being
        // refused.
        pay.putInt("amount", 6);
        sdk.pay(pay, this);
        idle();
        // Downjoy answers "Pay" as unpaid unless paymentSucceeds is set, so this prints an error
        // reply with request code 6 that still carries an order id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The pay bundle is reused because it already holds appOrderId "A-1", which the order
        // query looks up.
        sdk.getOrderInfo(pay, this);
        idle();

        sdk.exitGame(activity, this);
        // Confirming exit answers request code 8 with status 1; cancelling would give 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
