/*
 * Offers one static helper that builds and shows an AlertDialog, with a one-method interface that
 * the positive button forwards to.
 */
package com.fenrenor.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenrenor.R;

public class IMUtil
{
	public interface DialogCallback
	{
		public void onPositive();
	}

	/**
	 * A message with OK, which calls back, and Cancel.
	 */
	public static void showAlertDialog(Context context, String message, final DialogCallback callback)
	{
		// Cancel gets a null listener, so pressing it only closes the dialog and never reaches the
		// callback.
		new AlertDialog.Builder(context).setMessage(message).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						callback.onPositive();
					}
				}).show();
	}
}
