/*
 * Wraps the UC game SDK behind a single shared object that handles privacy consent, SDK setup,
 * login, payment and role reporting, and passes results to a YDCallBack. initSDK must run first.
 * It stores the activity and the callback, prepares preferences and the main-thread handler, and
 * then either shows the consent dialog or goes straight to deviceActiveAndInitUc. After UC login
 * returns a sid, the server is asked for accountId and nickName, and reportLogin exchanges those
 * for uid, userName and openId. Later orders, role reports and ext info read these shared fields.
 * Most server requests are form strings built from a parameter map and signed with the app key.
 */
package com.bravitor.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.u8.control.CModelHttp;
import com.u8.control.ControlModel;
import com.u8.control.FloatView;
import com.u8.control.MutilChannelPackageUtils;
import com.u8.control.PackageUtils;
import com.u8.control.PreferenceUtils;
import com.u8.control.PrivacyDialog;
import com.u8.control.RequestCallback;
import com.u8.control.ResponseHandler;
import com.u8.control.SignUtils;
import com.u8.control.WebviewActivity;
import com.u8.sdk.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BraviTorSDK {
	/**
	 * Returned by getInstance, which creates it on the first call and hands back the same object
	 * afterwards.
	 */
	private static BraviTorSDK instance;
	/**
	 * Set by initSDK; the receiver's init, logout and switch handlers and reportLogin call it
	 * directly.
	 */
	public YDCallBack mYDCallBack;
	/**
	 * The game activity from initSDK; used as the context for dialogs, toasts, UC SDK calls and
	 * the exit sequence.
	 */
	private Activity activity;
	/**
	 * Filled only when the reportLogin response has isTurnClient equal to 0.
	 */
	private static FloatView mFloatViewInstance = null;
	/**
	 * ydUid, ydUserName and ydOpenId come from the reportLogin response and stay empty until then,
	 * so orders and role reports sent earlier carry empty ids.
	 */
	private String ydUid = "";
	private String ydUserName = "";
	private String ydOpenId = "";
	/**
	 * Parsed from the ACTIONG_GET_ACCOUNT response; sent as openUserId in orders and passed to UC
	 * pay and switchAccountCallback.
	 */
	public String accountId = "";
	/**
	 * Session id from the UC login-success event; handler cases 1 and 2 reuse it.
	 */
	public String ucSid = "";
	public String nickName = "";
	/**
	 * Built in deviceActiveAndInitUc; most requests send it through getExtInfo, which adds the
	 * uid.
	 */
	public String ext = "";
	/**
	 * Written only by the seven-argument pay, and kept, so a later six-argument pay sends the last
	 * stored value (empty before any such call).
	 */
	private String callbackUrl = "";

	private BraviTorSDK() {
	}

	public static BraviTorSDK getInstance() {
		if (instance == null) {
			instance = new BraviTorSDK();
		}
		return instance;
	}

	/**
	 * Every listener callback uses the activity field, not the context argument, so initSDK must
	 * already have set it.
	 */
	private void showPrivacyDialog(final Context context) {
		final PrivacyDialog privacyDialog = new PrivacyDialog(context);
		privacyDialog.setOnClickListener(new PrivacyDialog.OnClickListener() {

			@Override
			public void onRefuse() {
				// Refusing consent ends the activity and kills the process, so the game cannot go
				// on without agreement.
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void onPrivacy() {
				Intent i = new Intent(activity, WebviewActivity.class);
				// Falls back to a fixed policy page when the configured URL is empty; onProtocol
				// below does the same for the agreement page.
				if (TextUtils.isEmpty(SdkConfig.ACTION_YINSI_URL)) {
					i.putExtra("url", "https://user.sdkvendor.example/help/private-policy.html");
				} else {
					i.putExtra("url", SdkConfig.ACTION_YINSI_URL);
				}

				activity.startActivityForResult(i, 2);

			}

			@Override
			public void onProtocol() {
				Intent i = new Intent(activity, WebviewActivity.class);
				if (TextUtils.isEmpty(SdkConfig.ACTION_AGREEMENT_URL)) {
					i.putExtra("url", "https://user.sdkvendor.example/help/payment-agreement.html");
				} else {
					i.putExtra("url", SdkConfig.ACTION_AGREEMENT_URL);
				}

				activity.startActivityForResult(i, 2);

			}

			@Override
			public void onBackPressed() {
				Log.e("hz", "onBackPressed");
			}

			@Override
			public void onAgree(boolean isChecked) {
				// With the box unchecked the dialog stays open and a toast asks the user to tick
				// both agreements.
				if (!isChecked) {
					Toast.makeText(activity, "请勾选用户协议和隐私协议", Toast.LENGTH_LONG)
							.show();

					return;
				}

				privacyDialog.dismiss();
				// Message 3 makes the handler run deviceActiveAndInitUc; storing is_agree means
				// later launches skip the dialog.
				handler.sendEmptyMessage(3);
				PreferenceUtils.setPrefBoolean("is_agree", true);
			}
		});

		// The cast requires the context to be an Activity. The width becomes 90% of the display
		// width, e.g. a 1080 px display gives 972 px.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();

		WindowManager.LayoutParams params = privacyDialog.getWindow()
				.getAttributes();

		params.width = (int) (display.getWidth() * 0.9);

		privacyDialog.getWindow().setAttributes(params);
		privacyDialog.show();
	}

	/**
	 * The order of steps matters: preferences are set up before is_agree is read, and the handler
	 * exists before the dialog can post message 3 to it.
	 */
	@SuppressLint("HandlerLeak")
	public void initSDK(Activity gameActivity, YDCallBack ydCallBack) {
		activity = gameActivity;
		mYDCallBack = ydCallBack;
		PreferenceUtils.initPreferenceUtils(activity);
		// Bound to the main looper, so messages posted from network callbacks run on the UI
		// thread. Case 1 fetches account data for ucSid and then posts 2. Case 2 reports the login
		// and tells the UC SDK the account switch succeeded. Case 3 starts activation and init.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					HashMap params = new HashMap();
					try {
						params.put("gameId", "" + SdkConfig.GAME_ID);
						params.put("sid", ucSid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ControlModel.getInstance()
							.getRequest(
									SdkConfig.ACTIONG_GET_ACCOUNT,
									PackageUtils.mapToString(params),
									new RequestCallback() {
										@Override
										public void onSuccess(String content) {
											try {
												Log.e("hz", "content = "
														+ content);
												JSONObject obj = new JSONObject(
														content);
												accountId = obj
														.getString("accountId");
												nickName = obj
														.getString("nickName");

												// Message 2 is posted only when both fields parse; a
												// JSON error ends the chain with a stack trace.
												handler.sendEmptyMessage(2);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFail(String error) {
										}
									});

					break;

				case 2:
					// reportLogin is asynchronous, so switchAccountCallback runs at once rather
					// than after the login report returns.
					reportLogin();
					try {
						SDKParams sdkparams = new SDKParams();
						sdkparams.put("success", true);
						sdkparams.put("sid", ucSid);
						sdkparams.put("account_id", accountId);
						UCGameSdk.defaultSdk().switchAccountCallback(activity,
								sdkparams);

						Log.e("hz", "defaultSdk().switchAccountCallback");
						Log.e("hz", "params account_id:" + accountId);
					} catch (Exception ex) {
						Log.e("hz", "switchAccountCallback Exception:"
								+ ex.getMessage());
					}
					break;
				case 3:
					deviceActiveAndInitUc();
					break;

				default:
					break;
				}
			}
		};

		// The first launch, or any launch before agreement, shows the dialog; after that, init
		// proceeds directly.
		if (!PreferenceUtils.getPrefBoolean("is_agree", false)) {
			showPrivacyDialog(activity);
		} else {
			deviceActiveAndInitUc();
		}
	}

	/**
	 * Assigned in initSDK. Because it is static, each initSDK call replaces it for the whole
	 * class.
	 */
	public static Handler handler;

	/**
	 * ext is built first because deviceActive signs it. Activation repeats on each launch until it
	 * has succeeded once. The event receiver is registered right after the initSdk call.
	 */
	public void deviceActiveAndInitUc() {
		ext = PackageUtils.buildExt(activity);

		// The flag is set only in deviceActive's success callback, so a failed activation is tried
		// again on the next launch.
		if (!PreferenceUtils.getPrefBoolean("is_device_active", false)) {
			deviceActive();
		}

		initUc();

		UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

	}

	/**
	 * Sends an empty JSON body with ext and a signature. Each value is URL-encoded for the form
	 * string, while the signature is computed over the raw values.
	 */
	private void deviceActive() {
		String content = "{}";
		HashMap params = new HashMap();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("json", URLEncoder.encode(content, "UTF-8"));
			params.put("ext", URLEncoder.encode(ext, "UTF-8"));
			params.put("sign", URLEncoder.encode(
					SignUtils.getSign(YDAccount.ydAppId, content, ext,
							YDAccount.ydOpenKey), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_DEVICE_ACTIVE,
				PackageUtils.mapToString(params), new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						PreferenceUtils.setPrefBoolean("is_device_active", true);
						Log.e("hz", "content:" + content);
					}

					@Override
					public void onFail(String error) {
					}
				});
	}

	/**
	 * Starts a payment by asking the server for an order, using the callbackUrl kept from earlier.
	 */
	public void pay(String orderId, String orderName, String userId,
			String productNo, int price, String reParams) {
		getPayOrderId(orderId, productNo, price, reParams);
	}
	
	/**
	 * Stores the game's callback URL before the order request, so this and later orders send it.
	 */
	public void pay(String orderId, String orderName, String userId,
			String productNo, int price, String reParams, String cpcallbackUrl) {
		callbackUrl = cpcallbackUrl;
		getPayOrderId(orderId, productNo, price, reParams);
	}

	/**
	 * Builds the order JSON, with the price sent as a string, e.g. 600 becomes "600". A JSON error
	 * stops the remaining puts but the request is still sent.
	 */
	private void getPayOrderId(String orderId, String productNo, int price, String reParams) {
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("orderNo", orderId);
			jsonContent.put("openUserId", accountId);
			jsonContent.put("nickName", nickName);
			jsonContent.put("productNo", productNo);
			jsonContent.put("appCode", "" + SdkConfig.GAME_ID);
			jsonContent.put("amount", "" + price);
			jsonContent.put("callbackUrl", callbackUrl);
			jsonContent.put("simpleCode", SdkConfig.CHANNEL);
			jsonContent.put("uid", ydUid);
			jsonContent.put("reservedParams", reParams);

			// role_info is the raw text saved by onEventCreateRole; its zoneid and roleid keys are
			// renamed to zoneId and roleId here when present.
			String userInfo = PreferenceUtils.getPrefString("role_info", "");

			if (!TextUtils.isEmpty(userInfo)) {
				JSONObject contentObj = new JSONObject(userInfo);

				if (contentObj.has("zoneid")) {
					jsonContent.put("zoneId", contentObj.getInt("zoneid"));
					Log.e("hz", "submitOrder zoneId:"
							+ contentObj.getInt("zoneid"));
				}
				if (contentObj.has("roleid")) {
					jsonContent.put("roleId", contentObj.getString("roleid"));
					Log.e("hz", "submitOrder roleId:"
							+ contentObj.getString("roleid"));
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String content = jsonContent.toString();
		HashMap params = new HashMap();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("json", URLEncoder.encode(content, "UTF-8"));
			// The ext sent and the ext signed must match. Both come from getExtInfo(ext), which
			// gives the same result as long as ydUid does not change between the two calls.
			params.put("ext", URLEncoder.encode(getExtInfo(ext), "UTF-8"));
			params.put("sign", URLEncoder
					.encode(SignUtils.getSign(YDAccount.ydAppId, content,
							getExtInfo(ext), YDAccount.ydOpenKey), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// On success, the server's orderNo becomes the UC cpOrderId and the signed orderData
		// fields go to payUc unchanged; a missing key is caught and the payment does not start.
		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GETORDER,
				PackageUtils.mapToString(params), new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						Log.e("hz", "content:" + content);
						try {
							JSONObject contentObj = new JSONObject(content);
							String ucOrderId = contentObj.getString("orderNo");
							String notifyUrl = contentObj
									.getString("notifyUrl");
							JSONObject orderData = contentObj
									.getJSONObject("orderData");
							String sign = orderData.getString("sign");
							String amount = orderData.getString("amount");
							String callbackInfo = orderData
									.getString("callbackInfo");
							String signType = orderData.getString("signType");
							Log.e("hz", "ucOrderId:" + ucOrderId);
							payUc(ucOrderId, notifyUrl, sign, amount,
									callbackInfo, signType);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFail(String error) {
					}
				});
	}

	/**
	 * Forwards to onEventCreateRole, which stores the data and reports it.
	 */
	public void submitUserInfor(String userExtraData) {
		onEventCreateRole(userExtraData);
	}

	/**
	 * Copies the server-issued order fields into SDKParams, adds the accountId from login, and
	 * opens UC payment on the stored activity.
	 */
	private void payUc(String ucOrderId, String notifyUrl, String sign, String amount,
			String callbackInfo, String signType) {
		Map<String, String> paramMap = new HashMap<>();

		paramMap.put("callbackInfo", callbackInfo);
		paramMap.put("notifyUrl", notifyUrl);
		paramMap.put("amount", amount);
		paramMap.put("cpOrderId", ucOrderId);
		paramMap.put("accountId", accountId);
		paramMap.put("signType", signType);

		SDKParams sdkParams = new SDKParams();
		Log.e("hz", "paramMap = " + paramMap.toString());
		sdkParams.putAll(paramMap);
		// sign goes in after the copy, so the paramMap log line above does not print it.
		sdkParams.put("sign", sign);
		
		try {
			// Exceptions from UC pay are only printed; the payment result arrives through the
			// receiver's events.
			UCGameSdk.defaultSdk().pay(activity, sdkParams);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// UC SDK event callbacks, keyed by the SDK's numeric event ids
	SDKEventReceiver receiver = new SDKEventReceiver() {
		// Each handler is a private method that the UC SDK dispatches to through its Subscribe
		// event id.
		@Subscribe(event = 1)
		private void onInitSucc() {
			mYDCallBack.onInitResult("init success");
		}

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			// A failed init simply calls initUc again.
			initUc();
		}

		// Stores the sid before the account request so later steps can use it. Progress codes
		// sent: 10002 on UC login, 10003 after account parsing, 102 on request failure, 103 on bad
		// JSON.
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			Log.e("hz", "onLoginSucc");
			Log.e("hz", "SdkConfig.GAME_ID = " + SdkConfig.GAME_ID);

			reportLog("10002");

			ucSid = sid;
			HashMap params = new HashMap();
			try {
				params.put("gameId", "" + SdkConfig.GAME_ID);
				params.put("sid", sid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ControlModel.getInstance().getRequest(
					SdkConfig.ACTIONG_GET_ACCOUNT,
					PackageUtils.mapToString(params), new RequestCallback() {
						@Override
						public void onSuccess(String content) {
							try {
								Log.e("hz", "ACTIONG_GET_ACCOUNT content = "
										+ content);
								JSONObject obj = new JSONObject(content);
								accountId = obj.getString("accountId");
								nickName = obj.getString("nickName");
								reportLog("10003");
								reportLogin();
							} catch (JSONException e) {
								reportLog("103");
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String error) {
							reportLog("102");
							Log.e("hz", "ACTIONG_GET_ACCOUNT error:" + error);
						}
					});
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			Log.e("hz", "onLoginFailed:" + desc);
			// Login failure is reported twice: as log code 101 and as a failed-login record of
			// type "1" carrying the UC description.
			reportLog("101");
			reportFailLogin("1", desc);
		}

		// Logout and an account-switch request both tell the game onSwitchAccount and then
		// onLogout, in that order.
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			mYDCallBack.onSwitchAccount();
			mYDCallBack.onLogout();
		}

		@Subscribe(event = 23)
		private void onAccountSwitchRequest(String sid) {
			mYDCallBack.onSwitchAccount();
			mYDCallBack.onLogout();
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
		}

		// Finishes the game activity, sends the user to the home screen, then kills the process.
		@Subscribe(event = 15)
		private void onExit(String desc) {
			activity.finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
		}

		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
		}

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
		}
	};

	/**
	 * Orientation comes from the current configuration; anything other than landscape is passed as
	 * portrait. Only AliLackActivityException is caught here.
	 */
	private void initUc() {
		Log.e("hz", "initUc");
		ParamInfo gameParamInfo = new ParamInfo();
		gameParamInfo.setGameId(SdkConfig.GAME_ID);
		Configuration configuration = activity.getResources()
				.getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		} else {
			gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
		}

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);

		try {

			UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
		} catch (AliLackActivityException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Log code 10001 is sent before the UC login call; the outcome arrives as the receiver's login
	 * success or failure event.
	 */
	public void login() {
		Log.e("hz", "loginUc");
		try {
			reportLog("10001");
			UCGameSdk.defaultSdk().login(activity, null);
		} catch (AliLackActivityException e1) {
			e1.printStackTrace();
		} catch (AliNotInitException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The outcome arrives through the receiver's logout events.
	 */
	public void loginout() {

		try {
			UCGameSdk.defaultSdk().logout(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signs the params with nickName encoded once, then encodes nickName again for the body. For
	 * example "a b" is signed as "a+b" and sent as "a%2Bb". ext is added without encoding.
	 */
	private void reportLogin() {
		String content = "";
		HashMap params = new HashMap();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("ext", ext);
			params.put("nickName", URLEncoder.encode(nickName, "UTF-8"));
			params.put("simpleCode", SdkConfig.CHANNEL);
			params.put("openUserId", accountId);
			params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta());
			String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params),
							YDAccount.ydOpenKey));

			params.put("nickName", URLEncoder.encode(params.get("nickName").toString(), "UTF-8"));
			content = PackageUtils.mapToString(params) + "&sign=" + sign;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Code 10004 is logged before the request is sent, not after it returns.
		reportLog("10004");

		ControlModel.getInstance().toLogin(SdkConfig.ACTIONG_REPORTLOGIN,
				content, new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						Log.e("hz", "reportLogin onSuccess");
						try {
							JSONObject contentObj = new JSONObject(content);
							// Any missing key throws, so the game callback, notices and float view
							// are all skipped.
							ydUid = contentObj.getString("uid");
							ydUserName = contentObj.getString("userName");
							ydOpenId = contentObj.getString("openId");
							String authState = contentObj
									.getString("authState");
							String birthday = contentObj.getString("birthday");
							String age = contentObj.getString("age");
							String token = contentObj.getString("token");
							
							// Builds the login result for the game; the server's userName is sent
							// under the key "key".
							JSONObject jsonObject = new JSONObject();

							jsonObject.put("uid", ydUid);
							jsonObject.put("key", ydUserName);
							jsonObject.put("openId", ydOpenId);
							jsonObject.put("authState", authState);
							jsonObject.put("age", age);
							jsonObject.put("token", token);
							jsonObject.put("birthday", birthday);
							jsonObject.put("channelId", SdkConfig.CHANNEL);

							reportLog("10005");
							mYDCallBack.onLoginResult(
									jsonObject.toString());

							// Notices are fetched after every successful login report, and a
							// dialog appears only when statusCode is 1.
							YDTool.getNoticeInfo(YDAccount.ydAppId,
									YDAccount.ydOpenKey, YDAccount.getInstance()
											.getChannelInfo(),
									new OnResultListener() {

										@Override
										public void onResult(int statusCode,
												String message) {
											if (statusCode == 1) {
												YDTool.showNoticeDialog(
														activity, message);
											}
										}
									});

							// The float view is created only when isTurnClient is present and 0.
							// Its success callback logs out and then logs in again.
							if (contentObj.has("isTurnClient")) {

								int isTurnClient = contentObj
										.getInt("isTurnClient");

								if (isTurnClient == 0) {
									Log.e("hz", "FloatView.getInstance:");
									mFloatViewInstance = FloatView.getInstance(
											activity,
											YDAccount.ydAppId, YDAccount.ydOpenKey,
											ydUid,
											SdkConfig.CHANNEL,
											new RequestCallback() {
												@Override
												public void onSuccess(String content) {
													loginout();
													login();
												}

												@Override
												public void onFail(String error) {
												}
											});

									Log.e("hz", "mainHandler.sendEmptyMessage 1");

								}
							}

						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}

					@Override
					public void onFail(String error) {
						// The error text is parsed as JSON with statusCode and message; if it is
						// not JSON, only a stack trace is printed and no toast appears.
						try {
							JSONObject contentObj = new JSONObject(error);
							int errorCode = contentObj.getInt("statusCode");
							String message = contentObj.getString("message");

							reportLog("104");

							Toast.makeText(activity,
									"登录异常 错误码:" + errorCode + "  错误信息:"
											+ message, Toast.LENGTH_LONG)
									.show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Returns the input with YDAccountUserId added when it parses as a JSON object, e.g. "{}" with
	 * uid 42 gives {"YDAccountUserId":"42"}. Any other text, such as "abc", is returned unchanged.
	 */
	public String getExtInfo(String extInfo) {
		try {
			JSONObject extInfoObject = new JSONObject(extInfo);
			extInfoObject.put("YDAccountUserId", ydUid);
			extInfo = extInfoObject.toString();
		} catch (JSONException e) {
			Log.e("hz", "getExtInfo parse ext info error!");
		}
		return extInfo;
	}

	/**
	 * The raw text is stored first, even if parsing later fails, so getPayOrderId can still read
	 * it. The mapping is: createRole or "2" gives 1, enterServer or "1" gives 0, levelUp or "3"
	 * gives 2. Any other type returns without a request. A missing required key aborts into the
	 * catch block.
	 */
	public void onEventCreateRole(String userInfo) {
		PreferenceUtils.setPrefString("role_info", userInfo);
		try {
			JSONObject contentObj = new JSONObject(userInfo);
			int actionType = -1;
			String type = contentObj.getString("type");
			if (type.equals("createRole")) {
				actionType = 1;
			} else if (type.equals("enterServer")) {
				actionType = 0;
			} else if (type.equals("levelUp")) {
				actionType = 2;
			} else if (type.equals("1")) {
				actionType = 0;
			} else if (type.equals("2")) {
				actionType = 1;
			} else if (type.equals("3")) {
				actionType = 2;
			} else {
				return;
			}

			int gender = 0;
			String gendertype = contentObj.getString("gender");
			// Two fixed gender strings map to 1 and 2; every other value, including empty, gives
			// 0.
			if (gendertype.equals("男")) {
				gender = 1;
			} else if (gendertype.equals("女")) {
				gender = 2;
			} else {
				gender = 0;
			}

			HashMap params = new HashMap();

			params.put("actionType", actionType);
			params.put("appID", YDAccount.ydAppId);
			params.put("openId", ydOpenId);
			params.put("uid", ydUid);
			params.put("zoneId", contentObj.getInt("zoneid"));
			params.put("zoneName", contentObj.getString("zonename"));
			params.put("roleId", contentObj.getString("roleid"));
			params.put("roleName", contentObj.getString("rolename"));
			params.put("roleLevel", contentObj.getInt("rolelevel"));
			params.put("vipLevel", contentObj.getInt("vip"));
			params.put("gender", gender);
			params.put("powerValue", contentObj.getLong("power"));
			// A timestamp in the payload is used when present; otherwise the current time is used
			// only for createRole (actionType 1), and the field is left out in other cases.
			if (contentObj.has("rolecreatetime")) {
				params.put("createRoleTimestamp",
						contentObj.getLong("rolecreatetime"));
			} else if (actionType == 1) {

				params.put("createRoleTimestamp", System.currentTimeMillis());
			}

			params.put("channelId", MutilChannelPackageUtils
					.getChannelFromMeta()+MutilChannelPackageUtils
							.getChannelFromMeta(activity));
			params.put("ext", getExtInfo(ext));

			// The signature covers the raw zoneName and roleName; both are URL-encoded only
			// afterwards, for the body.
			String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params),
							YDAccount.ydOpenKey));
			params.put("zoneName", URLEncoder.encode(params.get("zoneName")
					.toString(), "UTF-8"));
			params.put("roleName", URLEncoder.encode(params.get("roleName")
					.toString(), "UTF-8"));
			Log.e("hz", "CREATE_ROLE:" + PackageUtils.mapToString(params));

			// The request body is the encoded form string with the signature appended; the result
			// is only logged.
			ControlModel.getInstance().getRequest(
					SdkConfig.ACTIONG_CREATE_ROLE,
					PackageUtils.mapToString(params) + "&sign=" + sign,
					new RequestCallback() {
						@Override
						public void onSuccess(String content) {
							Log.e("hz", "content:" + content);
						}

						@Override
						public void onFail(String error) {
						}
					});

		} catch (Exception e1) {
			Log.e("hz", "createRole error!" + e1.getMessage());
			e1.printStackTrace();
		}
	}

	/**
	 * Reports a failed login with its type code and description; info is neither encoded nor
	 * changed, and the result is only logged.
	 */
	private void reportFailLogin(String type, String info) {
		String content = "";
		HashMap params = new HashMap();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("ext", getExtInfo(ext));
			params.put("type", type);
			params.put("info", info);
			params.put("channelId", SdkConfig.CHANNEL);

			String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params),
							YDAccount.ydOpenKey));
			content = PackageUtils.mapToString(params) + "&sign=" + sign;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("hz", "reportFailLogin content:" + content);
		Log.e("hz", "reportFailLogin info:" + info);

		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_FAIL_LOGIN,
				content, new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						Log.e("hz", "content:" + content);
					}

					@Override
					public void onFail(String error) {
						Log.e("hz", "error:" + error);
					}
				});
	}

	/**
	 * Sends a signed event record with the current time in milliseconds and fixed platform, bxRt
	 * and parent values. It goes through CModelHttp instead of ControlModel, and the result is
	 * only logged.
	 */
	private void reportLog(String eventCode) {
		String content = "";
		HashMap params = new HashMap();
		try {

			params.put("appID", YDAccount.ydAppId);
			params.put("channelId", SdkConfig.CHANNEL);
			params.put("platform", 2);
			params.put("bxTime", System.currentTimeMillis());
			params.put("bxRt", 1);
			params.put("eventCode", eventCode);
			params.put("eventCodeParent", 0);
			params.put("ext", getExtInfo(ext));
			String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params),
							YDAccount.ydOpenKey));
			content = PackageUtils.mapToString(params) + "&sign=" + sign;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e("hz", "ACTIONG_LOG content:" + content);

		// This local named handler hides the static Handler field inside this method.
		final ResponseHandler handler = new ResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String response) {
				Log.e("hz", "ACTIONG_LOG response: " + response);
			}

			@Override
			public void onFail(int errorCode) {
				Log.e("hz", "ACTIONG_LOG errorCode: " + errorCode);
			}
		};

		CModelHttp.toRequest(SdkConfig.ACTIONG_LOG, content, handler);
	}
}
