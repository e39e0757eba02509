package com.fenrenor.im;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.UserService;
import com.fenrenor.R;
import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The logged-in user's conversations: peer name with the unread count, and the last message. A
 * tap opens the chat. Peers with new messages are kept in a static set until their chat is left,
 * their conversation is no longer listed, or the user logs out.
 */
public class IMConversationListView extends ListView implements MessageListener, AdapterView.OnItemClickListener
{
	private static final Set<Long> snewMessageIDs = new HashSet<Long>();
	public ConversationAdapter madapter = new ConversationAdapter();
	private IMConversationListListener mlistener;
	private long mopenId = 0;
	private Map<Long, String> mnames = new HashMap<Long, String>();

	public IMConversationListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setAdapter(madapter);
		setOnItemClickListener(this);
	}

	public void setListener(IMConversationListListener listener)
	{
		mlistener = listener;
	}

	public void login(long openId)
	{
		if (mopenId == 0)
			IMEngine.getIMService(MessageService.class).addMessageListener(this);
		mopenId = openId;
		fresh();
	}

	public void logout()
	{
		IMEngine.getIMService(MessageService.class).removeMessageListener(this);
		mopenId = 0;
		madapter.mitems.clear();
		madapter.notifyDataSetChanged();
		snewMessageIDs.clear();
		mlistener.hasNoneMessage();
	}

	public void fresh()
	{
		if (mopenId == 0)
			return;
		IMEngine.getIMService(ConversationService.class).listConversations(new Callback<List<Conversation>>()
		{
			@Override
			public void onSuccess(List<Conversation> list)
			{
				madapter.mitems = list;
				Set<Long> listed = new HashSet<Long>();
				for (Conversation c : list)
					listed.add(c.getOtherOpenId());
				snewMessageIDs.retainAll(listed);
				madapter.notifyDataSetChanged();
				mlistener.hasConversation(list.size() > 0);
				if (snewMessageIDs.isEmpty())
					mlistener.hasNoneMessage();
			}

			@Override
			public void onException(String code, String reason)
			{
			}

			@Override
			public void onProgress(List<Conversation> data, int progress)
			{
			}
		});
	}

	public void result(int resultCode, Intent intent)
	{
		fresh();
	}

	public long getOtherOpenID(String conversationID)
	{
		for (Conversation c : madapter.mitems)
		{
			if (c.conversationId().equals(conversationID))
				return c.getOtherOpenId();
		}
		return 0;
	}

	public static void removeMessageID(long openId)
	{
		snewMessageIDs.remove(openId);
	}

	@Override
	public void onAdded(List<Message> messageList)
	{
		for (Message m : messageList)
		{
			if (m.senderId() != mopenId)
			{
				snewMessageIDs.add(m.conversation().getOtherOpenId());
				mlistener.hasNewMessage();
				mlistener.notification(m.conversation());
			}
		}
		fresh();
	}

	@Override
	public void onChanged(List<Message> messageList)
	{
		fresh();
	}

	@Override
	public void onRemoved(List<Message> messageList)
	{
		fresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Conversation c = madapter.getItem(position);
		Intent intent = new Intent(getContext(), ChatActivity.class);
		intent.putExtra("conversation", c);
		intent.putExtra("nickName", madapter.name(c));
		getContext().startActivity(intent);
	}

	public class ConversationAdapter extends BaseAdapter
	{
		private List<Conversation> mitems = new ArrayList<Conversation>();

		@Override
		public int getCount()
		{
			return mitems.size();
		}

		@Override
		public Conversation getItem(int position)
		{
			return mitems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * The peer's nickname once the user service has answered, the notifier's name for the
		 * notifier, else the open id.
		 */
		private String name(Conversation c)
		{
			final long other = c.getOtherOpenId();
			ConfigureService cs = GlobalConfigure.getInstance().getConfigureService();
			if (other == cs.getNotifierID())
				return cs.getNotifierName();
			if (!mnames.containsKey(other))
			{
				mnames.put(other, null);
				IMEngine.getIMService(UserService.class).getUser(new Callback<User>()
				{
					@Override
					public void onSuccess(User user)
					{
						mnames.put(other, user.nickname());
						notifyDataSetChanged();
					}

					@Override
					public void onException(String code, String reason)
					{
					}

					@Override
					public void onProgress(User data, int progress)
					{
					}
				}, other);
			}
			String name = mnames.get(other);
			return name == null || name.isEmpty() ? "" + other : name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			Conversation c = getItem(position);
			String title = name(c);
			if (c.unreadMessageCount() > 0)
				title += " (" + c.unreadMessageCount() + ")";
			((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
			Message last = c.latestMessage();
			int type = last == null ? 0 : last.messageContent().type();
			((TextView) convertView.findViewById(android.R.id.text2)).setText(type == 1 ? new NotifierMessage(last).getMessageText()
					: type == 2 ? getContext().getString(R.string.picture_message) : type == 3 ? getContext().getString(R.string.voice_message) : "");
			return convertView;
		}
	}
}
