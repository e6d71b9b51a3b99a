/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here). It signs in one
 * user per initSdk, with a new sid per login, and never takes a payment: pay answers that the user
 * left the cashier (event 8). Events are posted to the main looper and reach each @Subscribe
 * method of the event on the registered receivers.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class UCGameSdk {
	private static final UCGameSdk SDK = new UCGameSdk();
	private final Set<SDKEventReceiver> receivers = new LinkedHashSet<>();
	private boolean inited;
	private int users;
	private int sessions;
	/** What pay and switchAccountCallback were last handed. */
	public SDKParams payParams;
	public SDKParams switchAccountParams;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		handed("initSdk", activity, params);
		inited = true;
		users++;
		raise(1, null);
	}

	public void login(Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		inited("login", activity, params);
		raise(4, "uc" + users + "-" + (++sessions));
	}

	public void logout(Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		inited("logout", activity, params);
		raise(13, null);
	}

	public void pay(Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		inited("pay", activity, params);
		payParams = params;
		raise(8, new OrderInfo());
	}

	public void switchAccountCallback(Activity activity, SDKParams params)
			throws AliLackActivityException {
		handed("switchAccountCallback", activity, params);
		switchAccountParams = params;
	}

	/** Raises an event as UC's own screens do (5 login failed, 15 exit, 16 exit canceled, 23 switch). */
	public void raise(final int event, final Object arg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						if (subscribe == null || subscribe.event() != event) {
							continue;
						}
						try {
							method.setAccessible(true);
							if (method.getParameterCount() == 0) {
								method.invoke(receiver);
							} else {
								method.invoke(receiver, arg);
							}
						} catch (ReflectiveOperationException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		});
	}

	private void handed(String call, Activity activity, SDKParams params)
			throws AliLackActivityException {
		System.out.println("UC " + call + " " + params);
		if (activity == null) {
			throw new AliLackActivityException(call + " needs an activity");
		}
	}

	private void inited(String call, Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		handed(call, activity, params);
		if (!inited) {
			throw new AliNotInitException(call + " before initSdk");
		}
	}
}
