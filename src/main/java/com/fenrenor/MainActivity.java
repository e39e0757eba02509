package com.fenrenor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.wukong.im.Conversation;
import com.fenrenor.common_ui.UTActivity;
import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.im.ChatActivity;
import com.fenrenor.im.MessageListView;
import com.fenrenor.im.MessageStatusListener;
import com.fenrenor.user_login.LoginActivity;
import com.fenrenor.user_private.UserActivity;

/**
 * The launcher: the conversation list, a new-message mark, and the way to the user page (or to
 * the login when nobody is logged in).
 */
public class MainActivity extends UTActivity implements MessageStatusListener {
	private static final String CHANNEL = "messages";
	private ConfigureService mcs;
	private MessageListView mmessageView;
	private View mnewMark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		mcs = GlobalConfigure.getInstance().getConfigureService();
		mnewMark = findViewById(R.id.new_message_mark);
		mmessageView = (MessageListView) findViewById(R.id.message_list_view);
		mmessageView.setListener(this);
		registerForContextMenu(findViewById(R.id.im_conversation_listView));
		findViewById(R.id.user_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Class<?> page = mcs.getSecurityKey() == null ? LoginActivity.class : UserActivity.class;
				startActivity(new Intent(MainActivity.this, page));
			}
		});
		setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.actionBar));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		freshLogin();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra("ConversationID")) {
			mmessageView.updateList();
		} else {
			freshLogin();
		}
	}

	private void freshLogin() {
		if (mcs.getSecurityKey() != null) {
			mmessageView.loginIM();
		} else {
			mmessageView.logoutIM();
			mmessageView.hasConversation(false);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		mmessageView.deleteConversationMenuItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		mmessageView.updateList();
		return true;
	}

	@Override
	protected void onDestroy() {
		mmessageView.closeMessageView();
		super.onDestroy();
	}

	@Override
	public void hasNewMessage() {
		mnewMark.setVisibility(View.VISIBLE);
	}

	@Override
	public void hasNoneMessage() {
		mnewMark.setVisibility(View.GONE);
	}

	@Override
	public void kickout() {
		mcs.clearLogin();
	}

	@Override
	public void loginResult(boolean success, String errMsg) {
		if (!success) {
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A system notification that opens the conversation's chat.
	 */
	@Override
	public void notification(Conversation c) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.new_message), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(this, ChatActivity.class).putExtra("conversation", c);
		PendingIntent pi = PendingIntent.getActivity(this, (int) c.getOtherOpenId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nm.notify((int) c.getOtherOpenId(), new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.img_me)
				.setContentTitle(getString(R.string.new_message)).setContentIntent(pi).setAutoCancel(true).build());
	}
}
