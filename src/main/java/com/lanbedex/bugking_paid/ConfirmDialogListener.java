package com.lanbedex.bugking_paid;

import android.content.DialogInterface;

/**
 * 
 * <p>확인다이얼로그</p>
 *
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final MainSurfaceView surface;
	ConfirmDialogListener(MainSurfaceView surface) {
		super();
		this.surface=surface;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// Music resumes only when musicOn is false. endNotice runs for every button.
		if (!GameConfig.musicOn) {
			surface.soundManager.playBgm();
		}
		surface.endNotice();
	}
}
