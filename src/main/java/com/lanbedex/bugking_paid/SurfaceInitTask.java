/*
 * Runnable that calls initSurface on the MainSurfaceView it was built with, each time it runs.
 */
package com.lanbedex.bugking_paid;

/**
 * 
 * <p>surface 초기화 태스크</p>
 *
 */
final class SurfaceInitTask implements Runnable {
	final MainSurfaceView surface;
	SurfaceInitTask(MainSurfaceView surface) {
		super();
		this.surface=surface;
	}
	@Override
	public final void run() {
		this.surface.initSurface();
	}
}
