package com.fenrenor.common_ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal "please wait" dialog with a message.
 */
public class HintWaittingDialog extends ProgressDialog {

	public HintWaittingDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
	}
}
