package com.bravitor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.AccountBackend;
import cn.uc.gamesdk.UCGameSdk;

import com.bravitor.account.BraviTorSDK;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The host's part: runs GameActivity against the two stand-ins, then logs out. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AccountBackend.start();
		final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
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

	/** Runs the paused main looper until done, for ten seconds at most. */
	public static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
