package com.tordador.CowCraps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.VideoView;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowVideoView;

/**
 * What the host does in a test: runs the main looper while background tasks finish, and ends a
 * dice video where a phone would.
 */
class Host {

	static void waitUntil(BooleanSupplier condition) {
		waitUntil(condition, 30000);
	}

	static void waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static boolean playing(VideoView vv) {
		return shadowOf(vv).getCurrentVideoState() == ShadowVideoView.START;
	}

	static void endVideo(VideoView vv) {
		vv.stopPlayback();
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
	}
}
