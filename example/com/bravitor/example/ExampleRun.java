package com.bravitor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import backend.AccountBackend;
import cn.uc.gamesdk.UCGameSdk;

import com.bravitor.account.BraviTorSDK;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The host's part: runs GameActivity against the two stand-ins, then logs out. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AccountBackend.start();
		final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		System.out.println("user: ticks the box in the privacy dialog and agrees");
		agreeToPrivacy();
		runMainLooperUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return UCGameSdk.defaultSdk().payParams != null;
			}
		});
		BraviTorSDK.getInstance().loginout();
		runMainLooperUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return game.loggedOut;
			}
		});
	}

	/** The user's part of a first start: ticks the box in the privacy dialog and agrees. */
	public static Dialog agreeToPrivacy() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup terms = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((CheckBox) terms.getChildAt(3)).setChecked(true);
		terms.getChildAt(4).performClick();
		return dialog;
	}

	/** Runs the paused main looper until done, for ten seconds at most. */
	public static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
