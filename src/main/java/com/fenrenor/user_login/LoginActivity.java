/*
 * Reads a trimmed name and a password from the shared two-field form and posts them to the forum's
 * login call behind a waiting dialog. The answer arrives on mhandler. On success, loginOK replaces
 * the stored login configuration with the keys the forum returned, creates or updates the local
 * UserInfo for that name, then starts MainActivity and finishes. On failure the screen toasts the
 * reason and stays open.
 */
package com.fenrenor.user_login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrenor.MainActivity;
import com.fenrenor.R;
import com.fenrenor.common_ui.HintWaittingDialog;
import com.fenrenor.common_ui.UTActivity;
import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.common_utils.StorageService;
import com.fenrenor.common_utils.Utils;
import com.fenrenor.net_utils.ResponseResult;
import com.fenrenor.user_private.UserInfo;

import org.json.JSONObject;

/**
 * Logs a user in to the forum and keeps what the forum answered, then opens the main screen.
 */
public class LoginActivity extends UTActivity {
	private EditText mname;
	private EditText mpassword;
	private HintWaittingDialog mhwd;

	/**
	 * Built with the activity on the main thread, so answers posted through Utils.post land here.
	 * The dialog it dismisses exists because only a click that sends a request creates it.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mhwd.dismiss();
			if (ResponseResult.ok(msg)) {
				loginOK(((ResponseResult) msg.obj).data);
			} else {
				Toast.makeText(LoginActivity.this, ResponseResult.failure(LoginActivity.this, msg), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_page);
		mname = (EditText) findViewById(R.id.form_first);
		mname.setHint(R.string.user_name);
		mpassword = (EditText) findViewById(R.id.form_second);
		mpassword.setHint(R.string.password);
		Button login = (Button) findViewById(R.id.form_button);
		login.setText(R.string.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mname.getText().toString().trim();
				String password = mpassword.getText().toString();
				// The name is trimmed but the password is not, so a password made only of spaces
				// still counts as filled in.
				if (name.isEmpty() || password.isEmpty()) {
					Toast.makeText(LoginActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
					return;
				}
				mhwd = new HintWaittingDialog(LoginActivity.this);
				mhwd.setMessage(getString(R.string.please_wait));
				mhwd.show();
				Utils.post(mhandler, "login", "username", name, "password", password);
			}
		});
	}

	private void loginOK(JSONObject data) {
		ConfigureService cs = GlobalConfigure.getInstance().getConfigureService();
		// Clearing first drops every value left by an earlier login. Each LOGIN_KEYS entry is then
		// set from the answer, and optString gives an empty string for a key the answer lacks.
		cs.clearLogin();
		for (String key : ConfigureService.LOGIN_KEYS) {
			cs.setConfigure(key, data.optString(key));
		}
		StorageService ss = GlobalConfigure.getInstance().getStorageService();
		UserInfo ui = ss.getUserInfo(cs.getLoginUser());
		// No stored record for this name means the name is new on this device, so a fresh UserInfo
		// gets it. Both paths then take the id and the sex from this answer, and optInt gives 0
		// when sex is missing.
		if (ui == null) {
			ui = new UserInfo();
			ui.userName = cs.getLoginUser();
		}
		ui.userID = cs.getLoginUserID();
		ui.userSex = data.optInt("sex");
		ss.saveUserInfo(ui);
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the login screen, so going back from the main screen does not return
		// to it.
		finish();
	}
}
