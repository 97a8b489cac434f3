/*
 * Click listener that keeps its MainSurfaceView but does nothing when a dialog button is pressed.
 */
package com.lanbedex.bugking_paid;

import android.content.DialogInterface;

/**
 * 
 * <p>dismiss다이얼로그</p>
 *
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	final MainSurfaceView surface;
	DismissDialogListener(MainSurfaceView surface) {
		super();
		this.surface=surface;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
