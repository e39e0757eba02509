/*
 * Reuses the two-field form layout for the old and new passwords. Both are posted with the stored
 * security key to the forum's changePassword call. mhandler then either ends the screen with
 * RESULT_OK for the caller, or toasts the failure text and leaves both fields as typed so the user
 * can try again.
 */
package com.fenrenor.user_private;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrenor.R;
import com.fenrenor.common_ui.UTActivity;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.common_utils.Utils;
import com.fenrenor.net_utils.ResponseResult;

/**
 * Changes the login user's password on the forum; RESULT_OK when the forum took it.
 */
public class ChangePasswordActivity extends UTActivity {
	private EditText mold;
	private EditText mnew;

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ResponseResult.ok(msg)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(ChangePasswordActivity.this, ResponseResult.failure(ChangePasswordActivity.this, msg), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_page);
		mold = (EditText) findViewById(R.id.form_first);
		// Only the old password field is masked here; the new password field keeps whatever input
		// type the layout gives it.
		mold.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mold.setHint(R.string.old_password);
		mnew = (EditText) findViewById(R.id.form_second);
		mnew.setHint(R.string.new_password);
		Button change = (Button) findViewById(R.id.form_button);
		change.setText(R.string.user_password);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = mold.getText().toString();
				String newPassword = mnew.getText().toString();
				// Neither value is trimmed, and an empty field stops the request before anything
				// is sent, with the local empty_field text.
				if (oldPassword.isEmpty() || newPassword.isEmpty()) {
					Toast.makeText(ChangePasswordActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
					return;
				}
				// The security key is read from the configuration at click time, so it belongs to
				// whoever is logged in when the button is pressed.
				Utils.post(mhandler, "changePassword", "securityKey", GlobalConfigure.getInstance().getConfigureService().getSecurityKey(),
						"oldPassword", oldPassword, "newPassword", newPassword);
			}
		});
	}
}
