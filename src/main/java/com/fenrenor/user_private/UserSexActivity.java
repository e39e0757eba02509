/*
 * Builds a RadioGroup in code whose button ids are the sex values 0 and 1. Each id therefore
 * doubles as the value sent to the forum, the value saved and the value returned. A click on the
 * button that is not the starting value posts setSex. mhandler then saves the checked id into the
 * login user's UserInfo and returns it, or toasts the failure and moves the check back to msex.
 */
package com.fenrenor.user_private;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenrenor.R;
import com.fenrenor.common_ui.UTActivity;
import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.common_utils.StorageService;
import com.fenrenor.common_utils.Utils;
import com.fenrenor.net_utils.ResponseResult;

/**
 * Two choices, the current "sex" (0 male, else female) marked. A choice is sent to the forum and,
 * once taken, stored for the login user and returned as "sex".
 */
public class UserSexActivity extends UTActivity {
	private RadioGroup mgroup;
	/**
	 * The value the screen opened with, always 0 or 1. A click never changes it, so clicking the
	 * starting button again sends nothing.
	 */
	private int msex;

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ResponseResult.ok(msg)) {
				// The checked id matches the value that was sent, because the click that posted it
				// also checked that button.
				int sex = mgroup.getCheckedRadioButtonId();
				ConfigureService cs = GlobalConfigure.getInstance().getConfigureService();
				StorageService ss = GlobalConfigure.getInstance().getStorageService();
				UserInfo ui = ss.getUserInfo(cs.getLoginUser());
				ui.userSex = sex;
				ss.saveUserInfo(ui);
				setResult(RESULT_OK, new Intent().putExtra("sex", sex));
				finish();
			} else {
				Toast.makeText(UserSexActivity.this, ResponseResult.failure(UserSexActivity.this, msg), Toast.LENGTH_SHORT).show();
				// Puts the check back on the starting choice, so the screen does not show a value
				// the forum refused.
				mgroup.check(msex);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any nonzero extra becomes 1 (for example 2 becomes female), so msex always matches a
		// button id.
		msex = getIntent().getIntExtra("sex", 0) == 0 ? 0 : 1;
		mgroup = new RadioGroup(this);
		int[] names = {R.string.male, R.string.female};
		for (int i = 0; i < names.length; i++) {
			RadioButton rb = new RadioButton(this);
			// The id equals the array index: male is 0 and female is 1.
			rb.setId(i);
			rb.setText(names[i]);
			rb.setTypeface(mtf);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() != msex) {
						Utils.post(mhandler, "setSex", "securityKey", GlobalConfigure.getInstance().getConfigureService().getSecurityKey(),
								"sex", "" + v.getId());
					}
				}
			});
			mgroup.addView(rb);
		}
		mgroup.check(msex);
		setContentView(mgroup);
	}
}
