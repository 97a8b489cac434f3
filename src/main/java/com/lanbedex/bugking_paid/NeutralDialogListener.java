/*
 * Click listener that stores a MainSurfaceView and ignores every button press.
 */
package com.lanbedex.bugking_paid;

import android.content.DialogInterface;

/**
 * 
 * <p>neutral다이얼로그</p>
 *
 */
final class NeutralDialogListener implements DialogInterface.OnClickListener {
	final MainSurfaceView surface;
	NeutralDialogListener(MainSurfaceView surface) {
		super();
		this.surface=surface;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
