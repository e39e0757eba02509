/*
 * A LinearLayout that shows the IM conversation list, or a placeholder text when there is nothing
 * to list, and passes list and session events on to a MessageStatusListener. loginIM takes one of
 * three paths. If a session already exists it resumes that session. If the user's registration is
 * unknown it checks registration on a CheckIMRegisterThread, whose result returns through
 * msyncHandler and calls loginIM again. Otherwise it logs in with the stored credentials behind a
 * waiting dialog. A local broadcast receiver, registered in initView and removed by
 * closeMessageView, handles kick-out. mlistener is used without a null check, so setListener must
 * run before any login or event callback fires.
 */
package com.fenrenor.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.fenrenor.R;
import com.fenrenor.common_ui.HintWaittingDialog;
import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.server_interface.CheckIMRegisterThread;

public class MessageListView extends LinearLayout implements IMConversationListListener
{

	/**
	 * Source of the font, security key, IM open id, token, app key, domain and the saved
	 * registration flag used by loginIM.
	 */
	private ConfigureService mcs;
	/**
	 * A new waiting dialog is created for each login attempt; msyncHandler or the login callback
	 * dismisses it.
	 */
	private HintWaittingDialog mhwd;
	private AuthService mas;

	private TextView mnullMessageTV;
	private Thread mcheckIMThread = null;
	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructed the
	 * view. A message with what 1 carries a CheckIMResult in obj; any other message is read as a
	 * string resource id in arg1.
	 */
	private Handler msyncHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The dialog was shown when loginIM started the registration check, so it is closed
			// before any branch runs.
			mhwd.dismiss();
			if (msg.what == 1)
			{
				CheckIMRegisterThread.CheckIMResult cr = (CheckIMRegisterThread.CheckIMResult) msg.obj;
				if (cr.isOK)
				{
					// Saving the flag before calling loginIM makes that call skip the check and go
					// straight to the credential login branch.
					mcs.setIsRegisterIM(cr.isRegister);
					if (cr.isRegister)
						loginIM();
					else
						Toast.makeText(getContext(), R.string.im_check_fail, Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(getContext(), cr.errMsg, Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getContext(), getResources().getString(msg.arg1), Toast.LENGTH_SHORT).show();
		}
	};

	private IMConversationListView mIMConversationLV;
	private LocalBroadcastManager mbroadcast = null;
	/**
	 * On kick-out it clears the conversation list and notifies the host through mlistener.
	 */
	private BroadcastReceiver mbroadreceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.alibaba.wukong.auth.LOGIN".equals(action))
			{
			}
			else if ("com.alibaba.wukong.auth.LOGOUT".equals(action))
			{
			}
			else if ("com.alibaba.wukong.auth.KICKOUT".equals(action))
			{
				Toast.makeText(getContext(), R.string.message_kickout_hint, Toast.LENGTH_LONG).show();
				mIMConversationLV.logout();
				mlistener.kickout();
			}
		}
	};

	private MessageStatusListener mlistener;

	/**
	 * Every constructor ends in initView, so the view inflates the same way whether it is built in
	 * code or from XML.
	 */
	public MessageListView(Context context)
	{
		super(context);
		initView();
	}

	public MessageListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public MessageListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Removes the receiver and clears the list only; unlike logoutIM, it does not end the
	 * AuthService session.
	 */
	public void closeMessageView()
	{
		unregisterReceiver();
		mIMConversationLV.logout();
	}

	/**
	 * Inflates the layout into this view before any findViewById call. The placeholder shows the
	 * logging-in text until hasConversation or a login result replaces it.
	 */
	private void initView()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.message_list_view, this);
		mcs = GlobalConfigure.getInstance().getConfigureService();
		mas = IMEngine.getIMService(AuthService.class);
		mnullMessageTV = (TextView) findViewById(R.id.null_message_textView);
		mnullMessageTV.setTypeface(mcs.getFont());
		mnullMessageTV.setText(R.string.im_loginning);
		mIMConversationLV = (IMConversationListView) findViewById(R.id.im_conversation_listView);
		// List events reach the host through this view's listener methods below.
		mIMConversationLV.setListener(this);
		registerReceiver();
	}

	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alibaba.wukong.auth.KICKOUT");
		mbroadcast = LocalBroadcastManager.getInstance(getContext());
		mbroadcast.registerReceiver(mbroadreceiver, filter);
	}

	private void unregisterReceiver()
	{
		// mbroadcast is still null if registerReceiver never ran, so this check avoids a null
		// dereference.
		if (mbroadcast != null && mbroadreceiver != null)
			mbroadcast.unregisterReceiver(mbroadreceiver);
	}

	public void setListener(MessageStatusListener listener)
	{
		mlistener = listener;
	}

	public void updateList()
	{
		mIMConversationLV.fresh();
	}

	/**
	 * Returns without feedback when no security key is stored. It also returns silently when the
	 * open id can't be parsed as a long: for example, null or "abc" makes parseLong throw, and the
	 * catch ends the method.
	 */
	public void loginIM()
	{
		if (mcs.getSecurityKey() == null)
			return;
		else
		{
			long openId = 0;
			try
			{
				openId = Long.parseLong(mcs.getIMOpenId());
			}
			catch (Exception e)
			{
				return;
			}
			// With a session already open, it resumes that session and loads conversations without
			// showing a dialog.
			if (mas.isLogin() == true)
			{
				mas.autoLogin(openId);
				mnullMessageTV.setText(R.string.im_conversation_loading);
				mIMConversationLV.login(openId);
			}
			else
			{
				// When registration is unknown it checks in the background; msyncHandler then
				// saves the result and calls loginIM again if the user is registered.
				if (mcs.getIsRegisterIM() == false)
				{
					mcheckIMThread = new CheckIMRegisterThread(msyncHandler, mcs.getIMOpenId());
					mcheckIMThread.start();
					mhwd = new HintWaittingDialog(getContext());
					mhwd.setMessage(getResources().getString(R.string.im_loginning));
					mhwd.show();
				}
				else
				{
					mhwd = new HintWaittingDialog(getContext());
					mhwd.setMessage(getResources().getString(R.string.im_loginning));
					mhwd.show();
					LoginParam param = new LoginParam();
					param.openId = openId;
					param.secretToken = mcs.getIMSecretToken();
					param.appKey = mcs.getIMAppKey();
					param.domain = mcs.getIMDomain();
					mas.login(param, new Callback<AuthInfo>()
					{
						@Override
						public void onSuccess(AuthInfo authInfo)
						{
							mhwd.dismiss();
							mlistener.loginResult(true, null);
							mnullMessageTV.setText(R.string.im_conversation_loading);
							// Loads conversations for the open id returned by the server, not the
							// locally parsed one.
							mIMConversationLV.login(authInfo.getOpenId());
						}

						@Override
						public void onProgress(AuthInfo authInfo, int state)
						{
						}

						@Override
						public void onException(String code, String reason)
						{
							mhwd.dismiss();
							// Error code "100" shows the relogin warning and "408" shows the
							// timeout text; any other code passes the server's reason string to
							// the listener unchanged.
							if (code.equals("100"))
							{
								mnullMessageTV.setText(R.string.im_check_fail);
								mlistener.loginResult(false, getResources().getString(R.string.message_relogin_warning));
							}
							else
							{
								String s = null;

								if (code.equals("408"))
									s = getResources().getString(R.string.message_login_timeout);
								else
									s = reason;

								mnullMessageTV.setText(R.string.im_check_fail);
								mlistener.loginResult(false, s);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Does nothing when no session is open, so calling it twice is harmless.
	 */
	public void logoutIM()
	{
		if (mas.isLogin() == true)
		{
			mas.logout();
			mIMConversationLV.logout();
		}
	}

	public void deleteConversationMenuItem(int position)
	{
		// Removes the conversation at this adapter position by reading the list view's adapter
		// field directly.
		mIMConversationLV.madapter.getItem(position).remove();
	}

	public void result(int resultCode, Intent intent)
	{
		mIMConversationLV.result(resultCode, intent);
	}

	public long getOtherOpenID(String conversationID)
	{
		return mIMConversationLV.getOtherOpenID(conversationID);
	}

	@Override
	public void hasNewMessage()
	{
		mlistener.hasNewMessage();
	}

	@Override
	public void hasNoneMessage()
	{
		mlistener.hasNoneMessage();
	}

	@Override
	public void hasConversation(boolean has)
	{
		// Switches between the list and the placeholder; the no-message text is set only when the
		// list is empty.
		if (has)
		{
			mIMConversationLV.setVisibility(View.VISIBLE);
			mnullMessageTV.setVisibility(View.GONE);
		}
		else
		{
			mIMConversationLV.setVisibility(View.GONE);
			mnullMessageTV.setText(R.string.no_message_hint);
			mnullMessageTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notification(Conversation c)
	{
		mlistener.notification(c);
	}
}
