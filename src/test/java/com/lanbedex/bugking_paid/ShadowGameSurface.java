package com.lanbedex.bugking_paid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only stand-in for the device's window surface. Robolectric's SurfaceView has no surface to
 * draw on; this one hands the draw loop a Canvas over a Bitmap (the "screen") and a Surface that
 * reports valid. The loop waits as it posts a frame until the test lets frames through with step(n), so
 * the test and the draw thread never run at once; a stopped view passes the gate freely.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Gate gate = new Gate();

	@Implementation
	protected SurfaceHolder getHolder() {
		return gate;
	}

	public static Gate gateOf(SurfaceView view) {
		return ((ShadowGameSurface) org.robolectric.shadow.api.Shadow.extract(view)).gate;
	}

	public class Gate extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Semaphore arrived = new Semaphore(0);
		private final Semaphore permits = new Semaphore(0);
		/** A Surface that reports valid, as the device's does once the window is up. */
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		public Bitmap screen;

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			if (screen == null) {
				screen = Bitmap.createBitmap(GameConfig.screenWidth, GameConfig.screenHeight,
						Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			arrived.release();
			try {
				while (running() && !permits.tryAcquire(5, TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		private boolean running() {
			return (Boolean) ReflectionHelpers.getField(view, "running");
		}

		/**
		 * Lets n frames through and returns once the loop waits at the gate again, its next frame
		 * on the screen.
		 */
		public void step(int n) {
			for (int i = 0; i <= n; i++) {
				await();
				if (i < n) {
					permits.release();
				}
			}
			arrived.release();
		}

		private void await() {
			try {
				if (!arrived.tryAcquire(10, TimeUnit.SECONDS)) {
					throw new AssertionError("the draw loop did not reach the screen");
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
