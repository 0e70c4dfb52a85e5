/*
 * Tests SDKKitCore against the Downjoy and SDKKitStatisticSDK classes under stubs. It covers init,
 * login, switchAccount, pay, getOrderInfo, logout, userCenter, exitGame, the foreground tracking
 * of onStop and onResume, and main's sample output. The test is its own callback and keeps the
 * last reply, its request code and whether it came through onError. Each test starts from a fresh
 * activity and a successful init. The helpers idle the main looper after each call or dialog click
 * so posted replies arrive before anything is asserted.
 */
package com.velvevo.sdk.standard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.downjoy.Downjoy;
import com.sdkkit.gameplatform.statistic.SDKKitStatisticSDK;
import com.sdkkit.gameplatform.statistic.util.C;
import com.unity3d.player.UnityPlayerProxyActivity;
import com.velvevo.sdk.standard.ISDKKitCallBack;
import com.velvevo.sdk.standard.beans.SDKKitResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SDKKitCoreTest implements ISDKKitCallBack {

	private final SDKKitCore core = SDKKitCore.getInstance();
	private Activity activity;
	private SDKKitResponse reply;
	/**
	 * Starts at -1, which no request code here uses, so a test that receives no reply fails
	 * assertReply.
	 */
	private int replyCode = -1;
	private boolean error;

	@Override
	public void onResponse(SDKKitResponse response, int requestCode) {
		reply = response;
		replyCode = requestCode;
		error = false;
	}

	@Override
	public void onError(SDKKitResponse response, int requestCode) {
		// onResponse clears error, so it has to run before error is set, or every onError would
		// read as a normal reply.
		onResponse(response, requestCode);
		error = true;
	}

	private static Bundle bundle(String... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			bundle.putString(pairs[i], pairs[i + 1]);
		}
		return bundle;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks only the request code and head status. It throws if reply is null, which a test uses
	 * to demand a fresh reply.
	 */
	private void assertReply(int requestCode, int status) {
		assertEquals(requestCode, replyCode);
		assertEquals(status, reply.getHead().getStatus());
	}

	private void init(Bundle bundle) {
		core.init(activity, bundle, this);
		idle();
	}

	/**
	 * Presses a button on the most recently shown dialog, then delivers whatever the click posted.
	 */
	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private void login(String name) {
		core.login(new Bundle(), this);
		signIn(name);
	}

	/** Types the name into the login dialog and confirms. */
	private void signIn(String name) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	private void pay(String orderId, int amount) {
		Bundle bundle = bundle("serviceid", "s1", "productid", "gem", "product_num", "1", "appOrderId", orderId,
				"notifyUri", "", "payWay", "1", "extInfo", "", "productName", "Gems", "servicename", "S1");
		// The amount must be an int extra; an amount of 0 lets the test check the refusal.
		bundle.putInt("amount", amount);
		core.pay(bundle, this);
		idle();
	}

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
		init(bundle("appId", "1", "appKey", "k", "merchantId", "m", "serverId", "1", "gameType", "rpg"));
	}

	@Test
	public void initSucceedsOrReportsEachFailure() {
		// The init in startGame must already have answered request code 0 with status 1.
		assertReply(0, 1);
		// Without merchantId, serverId and gameType, init fails with -1 through onResponse. An
		// empty appKey also fails, but through onError, because Downjoy.getInstance rejects it.
		init(bundle("appId", "1", "appKey", "k"));
		assertReply(0, -1);
		assertFalse(error);
		init(bundle("appId", "1", "appKey", ""));
		assertReply(0, -1);
		assertTrue(error);
	}

	@Test
	public void loginVerifiesTheAccountOrIsCancelled() {
		login("ann");
		assertReply(1, 1);
		assertEquals("ann", reply.getBody().getLoginUserName());
		assertNotNull(reply.getBody().getLoginUserId());
		assertNotNull(reply.getBody().getUserToken());
		assertNotNull(reply.getBody().getLoginAuthToken());
		assertNotNull(reply.getBody().getOpenId());

		// An empty name makes Downjoy answer 2001, which must become a failed login reply (status
		// -1).
		login("");
		assertReply(1, -1);
		// Clearing reply makes the assert fail unless the Cancel press yields a new reply, since
		// the request code alone would still match the previous one.
		reply = null;
		core.login(new Bundle(), this);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertReply(1, -1);
	}

	@Test
	public void switchAccountLogsInAgainOnTheLoginCallBack() {
		login("ann");
		// No callback is passed, yet bob's reply must still reach this test under request code 1,
		// through the callback that login was given.
		core.switchAccount(new Bundle(), null);
		signIn("bob");
		assertReply(1, 1);
		assertEquals("bob", reply.getBody().getLoginUserName());
	}

	@Test
	public void payIsRefusedUnpaidOrPaid() {
		login("ann");
		// An amount of 0 is refused by SDKKitStatisticSDK's order check, and its message reaches
		// the reply head.
		pay("o0", 0);
		assertReply(6, -1);
		assertTrue(reply.getHead().getErrorMsg().contains("amount above 0"));

		pay("o1", 6);
		click(AlertDialog.BUTTON_POSITIVE);
		assertReply(6, -1);
		assertNotNull(reply.getBody().getPayKitOrderId());

		// paymentSucceeds is static, so it is reset before asserting; a failed assert then cannot
		// leave it set for other tests.
		Downjoy.paymentSucceeds = true;
		pay("o2", 6);
		click(AlertDialog.BUTTON_POSITIVE);
		Downjoy.paymentSucceeds = false;
		assertReply(6, 1);
		assertNotNull(reply.getBody().getPayKitOrderId());

		pay("o4", 6);
		// Cancelling the payment dialog must also give status -1.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertReply(6, -1);
	}

	@Test
	public void orderInfoTellsUnknownUnpaidAndPaidOrders() {
		core.getOrderInfo(bundle("appOrderId", "none"), this);
		idle();
		// An order never placed is reported as a failure.
		assertReply(16, -1);

		pay("o3", 6);
		core.getOrderInfo(bundle("appOrderId", "o3"), this);
		idle();
		assertReply(16, -1);
		// A placed but unpaid order still fails, with code "1".
		assertEquals("1", reply.getHead().getCode());

		// markPaid turns the order paid, so the same query now succeeds with code "0".
		SDKKitStatisticSDK.getInstance().markPaid("o3");
		core.getOrderInfo(bundle("appOrderId", "o3"), this);
		idle();
		assertReply(16, 1);
		assertEquals("0", reply.getHead().getCode());
	}

	@Test
	public void logoutSucceedsOnInitCallBackAndFailsOnLogoutCallBack() {
		// The platform's own menu logs out twice before the game ever called logout().
		Downjoy platform = Downjoy.getInstance(activity, "m", "1", "1", "k", () -> { });
		platform.logout(activity);
		platform.logout(activity);
		// Downjoy.getInstance returns the shared instance whose logout listener init registered.
		// With nobody signed in, logout fails and the test receives request code 3, -1.
		assertReply(3, -1);

		login("ann");
		// No callback is passed; per the test's name, the success must come through the callback
		// given to init.
		core.logout(new Bundle(), null);
		assertReply(3, 1);
		reply = null;
		// Nobody is signed in after the logout above, so this one fails.
		core.logout(new Bundle(), this);
		assertReply(3, -1);
	}

	@Test
	public void userCenterIgnoresAFastSecondTap() {
		// Dialogs shown earlier may still be in the list, so only the increase is counted.
		// Util.isFastDoubleClick makes the second tap, within 500 ms, open nothing.
		int shown = ShadowDialog.getShownDialogs().size();
		core.userCenter(new Bundle(), this);
		core.userCenter(new Bundle(), this);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void exitGameConfirmsOrCancels() {
		core.exitGame(activity, this);
		click(AlertDialog.BUTTON_POSITIVE);
		assertReply(8, 1);
		core.exitGame(activity, this);
		click(AlertDialog.BUTTON_NEGATIVE);
		// A cancelled exit answers status 0, not -1.
		assertReply(8, 0);
	}

	@Test
	public void backAndFrontTimesFollowTheAppLeavingTheForeground() {
		// With Robolectric's default process list the app counts as foreground, so onStop must
		// leave isActive set.
		C.isActive = true;
		core.onStop();
		assertTrue(C.isActive);

		RunningAppProcessInfo process = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
		// Marking the app's process as cached makes SDKKitStatisticSDK.isAppOnForeground false, so
		// onStop records going to the background and onResume records coming back.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
		core.onStop();
		assertFalse(C.isActive);
		core.onResume();
		assertTrue(C.isActive);
	}

	@Test
	public void mainPrintsTheDecodedSampleReply() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 and System.out is restored in finally so later tests still
		// print.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			SDKKitCore.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The expected text contains non-ASCII characters, so it only matches because the capture
		// stream and toString both use UTF-8.
		assertTrue(printed.toString("UTF-8").contains("\"errorinfo\":\"操作成功\""));
	}
}
