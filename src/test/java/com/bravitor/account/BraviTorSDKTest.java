/*
 * Runs each BraviTorSDK job as a game would and checks what reached AccountBackend, UCGameSdk and
 * the game callback. Before each test, initSdk marks the backend's request count, inits the SDK
 * with a callback that appends to results, agrees to privacy, and waits for init and one
 * activation. sent reads only requests after that mark, so earlier tests' requests don't count.
 * runMainLooperUntil gives up silently after ten seconds, leaving the asserts to fail.
 */
package com.bravitor.account;

import static com.bravitor.example.ExampleRun.agreeToPrivacy;
import static com.bravitor.example.ExampleRun.runMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import backend.AccountBackend;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.u8.control.FloatView;
import com.u8.control.PreferenceUtils;
import com.u8.control.PrivacyDialog;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job as a game runs it, against the UC and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BraviTorSDKTest {
	/**
	 * First %s is the report type, second the role id; zone 7 and gender "女" are read back by the
	 * pay and role checks.
	 */
	private static final String ROLE = "{\"type\":\"%s\",\"zoneid\":7,\"zonename\":\"七区\",\"roleid\":\"%s\","
			+ "\"rolename\":\"剑 客\",\"rolelevel\":3,\"vip\":1,\"gender\":\"女\",\"power\":900}";
	private final BraviTorSDK sdk = BraviTorSDK.getInstance();
	private final UCGameSdk uc = UCGameSdk.defaultSdk();
	/**
	 * Callback results in arrival order: "init:..." strings, login JSON, "switch" and "logout".
	 */
	private final List<String> results = new ArrayList<>();
	private Activity activity;
	/**
	 * Size of AccountBackend.REQUESTS when this test began; sent skips everything before it.
	 */
	private int before;
	private Dialog consent;

	@Before
	public void initSdk() throws Exception {
		AccountBackend.start();
		before = AccountBackend.REQUESTS.size();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.initSDK(activity, new YDCallBack() {
			@Override
			public void onInitResult(String result) {
				results.add("init:" + result);
			}

			@Override
			public void onLoginResult(String result) {
				results.add(result);
			}

			@Override
			public void onSwitchAccount() {
				results.add("switch");
			}

			@Override
			public void onLogout() {
				results.add("logout");
			}
		});
		consent = agreeToPrivacy();
		runMainLooperUntil(() -> results.size() == 1 && sent(SdkConfig.ACTIONG_DEVICE_ACTIVE).size() == 1);
	}

	@Test
	public void initActivatesTheDeviceOnceAndReportsSuccess() throws Exception {
		// The first start waits for the privacy dialog; agreeing starts init and is kept.
		assertTrue(consent instanceof PrivacyDialog);
		assertFalse(consent.isShowing());
		assertTrue(PreferenceUtils.getPrefBoolean("is_agree", false));
		assertEquals(Arrays.asList("init:init success"), results);
		Map<String, String> active = sent(SdkConfig.ACTIONG_DEVICE_ACTIVE).get(0);
		// The activation is expected to carry json "{}" signed by getSign, i.e. MD5 of "10001" +
		// "{}" + sdk.ext + "bravitor-open-key".
		assertEquals("{}", active.get("json"));
		assertEquals(SignUtils.getSign(YDAccount.ydAppId, "{}", sdk.ext, YDAccount.ydOpenKey),
				active.get("sign"));

		// Once activated, the next start inits without a second activation.
		runMainLooperUntil(() -> PreferenceUtils.getPrefBoolean("is_device_active", false));
		// A second call after is_device_active is stored should give a second init result but no
		// second activation.
		sdk.deviceActiveAndInitUc();
		runMainLooperUntil(() -> results.size() == 2);
		assertEquals(1, sent(SdkConfig.ACTIONG_DEVICE_ACTIVE).size());
	}

	@Test
	public void loginReportsTheUcAccountAndShowsNoticeAndFloatView() throws Exception {
		sdk.login();
		// Waits for the login result, the notice dialog and log codes 10001 to 10005, in any
		// order.
		runMainLooperUntil(() -> results.size() == 2 && ShadowAlertDialog.getLatestAlertDialog() != null
				&& logCodes().containsAll(Arrays.asList("10001", "10002", "10003", "10004", "10005")));
		// AccountBackend takes the account from the part of this sid before '-', so this ties the
		// reported openUserId to it.
		assertEquals(sdk.ucSid, sent(SdkConfig.ACTIONG_GET_ACCOUNT).get(0).get("sid"));
		Map<String, String> report = sent(SdkConfig.ACTIONG_REPORTLOGIN).get(0);
		assertEquals(sdk.accountId, report.get("openUserId"));
		// Sent encoded twice, so the backend's one decoding leaves it encoded once.
		assertEquals(URLEncoder.encode(sdk.nickName, "UTF-8"), report.get("nickName"));

		JSONObject login = new JSONObject(results.get(1));
		assertFalse(login.getString("uid").isEmpty());
		assertFalse(login.getString("token").isEmpty());
		assertEquals(SdkConfig.CHANNEL, login.getString("channelId"));
		// The notice text embeds the channelId sent, so this also checks it was SdkConfig.CHANNEL,
		// "uc".
		assertEquals("公告: 欢迎来到 uc 服",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotNull(floatView());
	}

	@Test
	public void loginFailuresAreReported() throws Exception {
		// raise feeds numbered event 5 to UCGameSdk; the test expects a fail-login report of type
		// 1 with the message, and log code 101.
		uc.raise(5, "user cancelled");
		runMainLooperUntil(() -> sent(SdkConfig.ACTIONG_FAIL_LOGIN).size() == 1 && logCodes().contains("101"));
		Map<String, String> fail = sent(SdkConfig.ACTIONG_FAIL_LOGIN).get(0);
		assertEquals("1", fail.get("type"));
		assertEquals("user cancelled", fail.get("info"));

		// Message 2 reports the login; with no account the backend refuses it.
		sdk.accountId = "";
		// With accountId emptied, AccountBackend answers 400 with "openUserId is empty"; the toast
		// must show both in that exact format, and log code 104 is expected.
		BraviTorSDK.handler.sendEmptyMessage(2);
		runMainLooperUntil(() -> ShadowToast.getTextOfLatestToast() != null && logCodes().contains("104"));
		assertEquals("登录异常 错误码:400  错误信息:openUserId is empty",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payOrdersWithTheLastRoleAndPaysUcWithTheBackendOrderNo() throws Exception {
		// Sent first so the order carries zone 7 and role r-pay from it.
		sdk.onEventCreateRole(String.format(ROLE, "createRole", "r-pay"));
		final String orderId = "pay-" + System.nanoTime();
		sdk.pay(orderId, "60 gems", "u1", "gem60", 600, "chest=1", "https://game.example/cb");
		// AccountBackend prefixes "BT<count>-", so order "pay-123" becomes e.g. "BT1-pay-123": it
		// ends with the game's id yet differs from it.
		runMainLooperUntil(() -> uc.payParams != null && uc.payParams.get("cpOrderId").toString().endsWith(orderId));
		JSONObject order = new JSONObject(sent(SdkConfig.ACTIONG_GETORDER).get(0).get("json"));
		assertEquals(7, order.getInt("zoneId"));
		assertEquals("r-pay", order.getString("roleId"));
		SDKParams pay = uc.payParams;
		assertFalse(orderId.equals(pay.get("cpOrderId")));
		assertEquals("600", pay.get("amount"));
		assertEquals("chest=1", pay.get("callbackInfo"));
		assertNotNull(pay.get("sign"));

		// The six-argument pay keeps the callbackUrl of the last seven-argument one.
		sdk.pay(orderId + "-2", "60 gems", "u1", "gem60", 600, "");
		runMainLooperUntil(() -> sent(SdkConfig.ACTIONG_GETORDER).size() == 2);
		assertEquals("https://game.example/cb", new JSONObject(
				sent(SdkConfig.ACTIONG_GETORDER).get(1).get("json")).getString("callbackUrl"));
	}

	@Test
	public void roleReportsSendKnownTypesOnly() throws Exception {
		// Of three reports only two should reach the backend: "logout" is dropped, createRole
		// becomes actionType 1 with a timestamp and gender "2", and "3" becomes actionType 2
		// without one.
		sdk.onEventCreateRole(String.format(ROLE, "logout", "r-unknown"));
		sdk.onEventCreateRole(String.format(ROLE, "createRole", "r-new"));
		sdk.submitUserInfor(String.format(ROLE, "3", "r-level"));
		runMainLooperUntil(() -> sent(SdkConfig.ACTIONG_CREATE_ROLE).size() == 2);
		Map<String, String> create = role("r-new");
		assertEquals("1", create.get("actionType"));
		assertEquals("2", create.get("gender"));
		assertEquals("剑 客", create.get("roleName"));
		assertNotNull(create.get("createRoleTimestamp"));
		// Sixteen characters, the length getSign16 returns.
		assertEquals(16, create.get("sign").length());
		Map<String, String> level = role("r-level");
		assertEquals("2", level.get("actionType"));
		assertNull(level.get("createRoleTimestamp"));
		assertNull(role("r-unknown"));
	}

	@Test
	public void logoutAndUcSwitchRequestTellTheGame() throws Exception {
		// Expects switch then logout from loginout, and the same pair again from event 23 carrying
		// the current sid.
		sdk.loginout();
		runMainLooperUntil(() -> results.size() == 3);
		uc.raise(23, sdk.ucSid);
		runMainLooperUntil(() -> results.size() == 5);
		assertEquals(Arrays.asList("init:init success", "switch", "logout", "switch", "logout"),
				results);
	}

	@Test
	public void accountRefreshHandsUcTheAccount() throws Exception {
		sdk.login();
		runMainLooperUntil(() -> results.size() == 2);
		// Message 1 is expected to fetch the account and report the login again with the same sid,
		// then pass success, sid and account_id to UCGameSdk; hence two of each request.
		BraviTorSDK.handler.sendEmptyMessage(1);
		runMainLooperUntil(() -> uc.switchAccountParams != null
				&& sdk.ucSid.equals(uc.switchAccountParams.get("sid")));
		assertEquals(true, uc.switchAccountParams.get("success"));
		assertEquals(sdk.accountId, uc.switchAccountParams.get("account_id"));
		assertEquals(2, sent(SdkConfig.ACTIONG_GET_ACCOUNT).size());
		assertEquals(2, sent(SdkConfig.ACTIONG_REPORTLOGIN).size());
	}

	@Test
	public void floatViewTapTurnsTheClientAndLogsInAgain() throws Exception {
		sdk.login();
		runMainLooperUntil(() -> floatView() != null);
		String uid = new JSONObject(results.get(1)).getString("uid");
		// After the tap the game should see switch, logout and a fresh login with the same uid,
		// since AccountBackend keeps one uid per openUserId; the view should be gone.
		floatView().performClick();
		runMainLooperUntil(() -> results.size() == 5);
		Map<String, String> turn = sent(SdkConfig.ACTIONG_TURN_CLIENT).get(0);
		assertEquals(uid, turn.get("uid"));
		// getSign16 over the sorted params, e.g. "appID=10001&channelId=uc&uid=" plus the uid,
		// then the open key.
		assertEquals(SignUtils.getSign16("appID=" + YDAccount.ydAppId + "&channelId="
				+ SdkConfig.CHANNEL + "&uid=" + uid, YDAccount.ydOpenKey), turn.get("sign"));
		assertEquals(Arrays.asList("switch", "logout"), results.subList(2, 4));
		assertEquals(uid, new JSONObject(results.get(4)).getString("uid"));
		assertNull(floatView());
	}

	@Test
	public void ucExitFinishesAndOpensHome() throws Exception {
		// Event 15 is expected to finish the activity and start the home-screen intent.
		uc.raise(15, "exit");
		runMainLooperUntil(() -> activity.isFinishing());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	/** The requests of this test to the address. */
	private List<Map<String, String>> sent(String address) {
		List<Map<String, String>> found = new ArrayList<>();
		// Traversal of a synchronizedList must hold its lock, since the backend's thread may add
		// requests meanwhile.
		synchronized (AccountBackend.REQUESTS) {
			for (Map<String, String> request : AccountBackend.REQUESTS.subList(before,
					AccountBackend.REQUESTS.size())) {
				// Matches when the configured address ends with the path, the same rule
				// AccountBackend uses.
				if (address.endsWith(request.get("path"))) {
					found.add(request);
				}
			}
		}
		return found;
	}

	private List<String> logCodes() {
		List<String> codes = new ArrayList<>();
		for (Map<String, String> log : sent(SdkConfig.ACTIONG_LOG)) {
			codes.add(log.get("eventCode"));
		}
		return codes;
	}

	private Map<String, String> role(String roleId) {
		for (Map<String, String> role : sent(SdkConfig.ACTIONG_CREATE_ROLE)) {
			if (roleId.equals(role.get("roleId"))) {
				return role;
			}
		}
		return null;
	}

	/**
	 * Only direct children of the content frame are scanned; null once the view has removed
	 * itself.
	 */
	private FloatView floatView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof FloatView) {
				return (FloatView) child;
			}
		}
		return null;
	}
}
