/*
 * Shows one chat conversation, taken from the launching intent. It loads and sorts the
 * conversation's history and shows it through an inner adapter that picks a row type by sender. It
 * sends text, images and recorded audio through the IM SDK's MessageBuilder and MessageService.
 * onCreate must run initView before handleIntent, which fills the adapter and the draft, and
 * before registerReceiver, which attaches a listener that merges added, changed and removed
 * messages into the adapter. onCreateOptionsMenu then sets the title and loads the other party's
 * portrait. The fields motherNickname, motherPortrait and mhostPortrait are shared by the title,
 * the row binding and async callbacks that refresh the list, and when the other party is the
 * configured notifier account the input bar is hidden and text rows are read through
 * NotifierMessage.
 */
package com.fenrenor.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.OnRecordListener;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageListener;
import com.alibaba.wukong.im.MessageService;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.UserService;
import com.fenrenor.MainActivity;
import com.fenrenor.R;
import com.fenrenor.common_ui.PictureViewActivity;
import com.fenrenor.common_ui.SelectPictureActivity;
import com.fenrenor.common_ui.UTActivity;
import com.fenrenor.common_utils.CacheService;
import com.fenrenor.common_utils.ConfigureService;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.common_utils.Utils;
import com.fenrenor.user_post.PostDetailActivity;
import com.fenrenor.user_private.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks on the send button and the image button in onClick; the other controls get their
 * own anonymous listeners in initView.
 */
public class ChatActivity extends UTActivity implements View.OnClickListener {
    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Set by handleIntent from the "conversation" extra; listener callbacks and row binding
     * compare against its id and its other open id.
     */
    private Conversation mConversation;
    private MessageBuilder mMessageBuilder;
    /**
     * Local file path of the most recent image or audio message handed to send; each send copies
     * it into a final local before the async callback runs.
     */
    private String mLocalUrl;

    private ListView mListView;
    private MessageListAdapter mListAdapter;
    private Button mSendBtn;
    private ImageView mSendImgBtn;
    private ImageView mChatModeImgBtn;
    private TextView mRcdBtn;
    private EditText mEditTextContent;
    private LinearLayout mbottomLL;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * True while the input bar is in voice mode; the mode button toggles it and onTouchEvent
     * records only while it is true.
     */
    private boolean btn_voice = false;
    private TextView mtitleTV;
    private MessageService mms;
    /**
     * Messages whose deletion was requested by clearNotifierMessage; created lazily on the first
     * deletion and shrunk by MessageDelete.onSuccess.
     */
    private List<Message> mdeleteMessageList = null;
    private MyMessageListener mmListener;
    private UserService mus;
    private String motherNickname;
    /**
     * Portrait of the other party, set from stored user info, from the cache or later by
     * LoadUserIcon; while it is null, rows show img_login instead.
     */
    private Drawable motherPortrait;
    private Bitmap mhostPortrait;
    private ConfigureService mcs;
    /**
     * Output file passed to the camera; it is written to the saved state so onActivityResult can
     * still find the photo if the activity was recreated meanwhile.
     */
    private Uri mcameraFileUri;
    /**
     * Bounding box for image rows, filled in onCreate: a quarter of the display width, and twice
     * that as the height.
     */
    private int defaultHeight;
    private int defaultWidth;

    /**
     * Edge length in pixels requested from CacheService for the other party's portrait.
     */
    private static final int mpwidth = 96;
    /**
     * Request code for the picture picker; SELECTED_CAMERA_RESULT below is the code for the
     * camera, and onActivityResult branches on the two.
     */
    private static final int SELECTED_PICTURE_RESULT = 1;
    public static final int SELECTED_CAMERA_RESULT = 2;
    AudioMagician mAudioMagician;

    ImageMagician mImageMagician;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity, so the file it writes to is kept in the saved state.
        if (savedInstanceState != null) {
            mcameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
        }
        setContentView(R.layout.chatting_page);
        // Keeps the keyboard closed when the screen opens, even if a restored draft fills the
        // input field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mMessageBuilder = IMEngine.getIMService(MessageBuilder.class);
        mAudioMagician = (AudioMagician) Doraemon.getArtifact("AUDIO");
        mImageMagician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        Display disp = getWindowManager().getDefaultDisplay();
        // Example: a display 1080 pixels wide gives defaultWidth 270 and defaultHeight 540, the
        // box caculateRect fits every image into.
        defaultWidth = disp.getWidth()/4;
        defaultHeight = defaultWidth*2;
        mus = IMEngine.getIMService(UserService.class);
        mms = IMEngine.getIMService(MessageService.class);
        mcs = GlobalConfigure.getInstance().getConfigureService();
        // Loaded before any row is bound, because onBindViewHolder reads mhostPortrait for the
        // user's own messages.
        mhostPortrait = loadPortrait();

        // The order matters: handleIntent writes the draft into mEditTextContent and fills
        // mListAdapter, so both must exist first, and the listener added by registerReceiver
        // filters on mConversation.
        initView();
        handleIntent();
        registerReceiver();

        // Conversations with the notifier account are read-only, so the bottom input bar is
        // removed entirely.
        long nid = mcs.getNotifierID();
        if(nid == mConversation.getOtherOpenId()){
            mbottomLL.setVisibility(View.GONE);
        }
        // The toolbar's own title is hidden because onCreateOptionsMenu puts a custom view with
        // its own title text and back arrow in its place.
        Toolbar actionbar = (Toolbar)findViewById(R.id.actionBar);
        setSupportActionBar(actionbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The custom view fills the whole bar; mtitleTV is assigned only here, so
        // setConversationTitle can run only from this point on.
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.common_menu, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        bar.setCustomView(customView,lp);
        mtitleTV = (TextView)customView.findViewById(R.id.title_textView);
        mtitleTV.setTypeface(mtf);
        ImageView backIV = (ImageView)customView.findViewById(R.id.back_imageView);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // A missing extra becomes an empty string, so the title and the rows never show the text
        // "null".
        motherNickname = getIntent().getStringExtra("nickName");
        if(motherNickname == null){
            motherNickname = "";
        }
        // Shows the nickname from the intent at once; the branches below may replace it with a
        // better name.
        setConversationTitle();
        // For the notifier, the name comes from the configuration and the portrait from the user
        // info stored under "system_helper"; the list is refreshed only when a bitmap was actually
        // decoded.
        if(mcs.getNotifierID() == mConversation.getOtherOpenId()){
            motherNickname = mcs.getNotifierName();
            setConversationTitle();
            UserInfo ui = GlobalConfigure.getInstance().getStorageService().getUserInfo("system_helper");
            if(ui != null){
                if(ui.userPortrait != null && !ui.userPortrait.isEmpty()){
                    Bitmap bm = BitmapFactory.decodeFile(ui.userPortrait);
                    if(bm != null){
                        motherPortrait = new BitmapDrawable(getResources(), bm);
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }

        }else{
            // For any other party, the user is fetched asynchronously by open id; failures are
            // ignored, so the nickname from the intent stays in the title.
            mus.getUser(new Callback<User>() {

                @Override
                public void onSuccess(User user) {
                    if (user.nickname() != null && !user.nickname().isEmpty()) {
                        motherNickname = user.nickname();
                        setConversationTitle();
                    } else {
                        // A user with no nickname is shown by numeric id, e.g. open id 12345
                        // becomes the title "12345".
                        motherNickname = "" + mConversation.getOtherOpenId();
                        setConversationTitle();
                    }
                    String url = user.avatar();
                    // A non-null result is shown at once; otherwise the code relies on
                    // LoadUserIcon, whose callback sets motherPortrait and refreshes the list.
                    motherPortrait = CacheService.getInstance().getImage(url, mpwidth, mpwidth, new LoadUserIcon());
                    if (motherPortrait != null) {
                        mListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onException(String code, String reason) {

                }

                @Override
                public void onProgress(User data, int progress) {

                }
            }, mConversation.getOtherOpenId());
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Subscribes to the kick-out broadcast and to message changes; onDestroy undoes both.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alibaba.wukong.auth.KICKOUT");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Unregistering first keeps a repeated call from registering mReceiver twice for the same
        // action.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
        // The listener receives messages of every conversation; MyMessageListener.filterMessage
        // keeps only this one.
        mmListener = new MyMessageListener();
        mms.addMessageListener(mmListener);
    }

    /**
     * Looks up the views and wires their listeners; the adapter must exist before handleIntent's
     * history callback calls setItems.
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new MessageListAdapter();
        mListView.setAdapter(mListAdapter);
        mbottomLL = (LinearLayout)findViewById(R.id.rl_bottom);
        mSendBtn = (Button) findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(this);
        mSendBtn.setTypeface(mtf);

        mSendImgBtn = (ImageView)findViewById(R.id.btn_send_img);
        mSendImgBtn.setOnClickListener(this);
        mSendImgBtn.setOnLongClickListener(new CameraListener());
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly one of the two buttons is visible: the image button for an empty field
                // and the send button otherwise. Whitespace alone counts as text here, but onClick
                // then only clears the field.
                if ("".equals(mEditTextContent.getText().toString())) {
                    mSendBtn.setVisibility(View.GONE);
                    mSendImgBtn.setVisibility(View.VISIBLE);
                } else {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mSendImgBtn.setVisibility(View.GONE);
                }
            }
        });
        mEditTextContent.setTypeface(mtf);
        mRcdBtn = (TextView)findViewById(R.id.btn_rcd);
        mRcdBtn.setTypeface(mtf);
        mChatModeImgBtn = (ImageView)findViewById(R.id.ivPopUp);
        // Switches between text mode and voice mode; leaving voice mode picks the button again
        // from the current text length, as afterTextChanged does.
        mChatModeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_voice) {
                    mRcdBtn.setVisibility(View.GONE);
                    if(mEditTextContent.getText().length() > 0){
                        mSendBtn.setVisibility(View.VISIBLE);
                        mSendImgBtn.setVisibility(View.GONE);
                    }else{
                        mSendBtn.setVisibility(View.GONE);
                        mSendImgBtn.setVisibility(View.VISIBLE);
                    }
                    mEditTextContent.setVisibility(View.VISIBLE);
                    btn_voice = false;
                    mChatModeImgBtn.setImageResource(R.drawable.img_voice);
                } else {
                    mRcdBtn.setVisibility(View.VISIBLE);
                    mSendImgBtn.setVisibility(View.VISIBLE);
                    mSendBtn.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.GONE);
                    mChatModeImgBtn.setImageResource(R.drawable.img_keyboard);
                    btn_voice = true;
                }
            }
        });
        // Returning false leaves the event unconsumed by this listener, so recording depends on
        // the activity's onTouchEvent below.
        mRcdBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Reads the conversation, syncs it, clears its unread count, restores the draft and loads the
     * history into the adapter. Without the extra it returns before any of this.
     */
    private void handleIntent() {
        mConversation = (Conversation) getIntent().getSerializableExtra("conversation");
        if (mConversation == null) {
            return;
        }

        mConversation.sync();

        if (mConversation.unreadMessageCount() > 0) {
            mConversation.resetUnreadCount();
        }

        recoverConversationDraftText();

        // Requests Integer.MAX_VALUE - 1 previous messages; an empty or null result leaves the
        // adapter untouched.
        mConversation.listPreviousMessages(null,
                Integer.MAX_VALUE - 1,
                new Callback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messageList) {
                        if (null != messageList && messageList.size() > 0) {
                            // Sorted oldest first, because onBindViewHolder compares each row with
                            // the one before it to decide whether to show a timestamp.
                            Collections.sort(messageList,new Comparator<Message>() {
                                @Override
                                public int compare(Message lhs, Message rhs) {
                                    return Long.compare(lhs.createdAt(), rhs.createdAt());
                                }
                            });
                            // The notifier's old messages are cleared once, when the notifier id
                            // has never been recorded (-1) or when it changed and this chat is
                            // with the previous notifier.
                            long preNotifier = mcs.getPreNotifierID();
                            long curNotifier = mcs.getNotifierID();
                            long otherID = mConversation.getOtherOpenId();
                            // && binds tighter than ||, so this reads (changed && other is
                            // previous) || unrecorded. Example: pre 5, cur 7, other 5 clears and
                            // records 7; pre 7, cur 7 clears nothing.
                            if((curNotifier != preNotifier) && (otherID == preNotifier)
                            || (preNotifier == -1)){
                                clearNotifierMessage(messageList);
                                mcs.setPreNotifierID(curNotifier);
                            }
                            mListAdapter.setItems(messageList);
                        }
                    }

                    @Override
                    public void onException(String code, String reason) {
                        Log.e(TAG, "获取会话消息失败！错误码：" + code + "，原因：" + reason);
                    }

                    @Override
                    public void onProgress(List<Message> data, int progress) {

                    }
                });
    }

    /**
     * Removes valid notifier messages from the list that will be displayed, and asks the service
     * to delete each one.
     */
    private void clearNotifierMessage(List<Message> messageList){
        // The explicit iterator lets it.remove() drop items during the loop without a
        // ConcurrentModificationException.
        for(Iterator<Message> it = messageList.iterator();it.hasNext();){
            Message msg = it.next();
            NotifierMessage nm = new NotifierMessage(msg);
            if(nm.isValid() && nm.isNotifierMessage()){
                if(mdeleteMessageList == null){
                    mdeleteMessageList = new ArrayList<Message>();
                }
                mdeleteMessageList.add(msg);
                // Deletion runs asynchronously; the message stays in mdeleteMessageList until
                // MessageDelete.onSuccess removes it, and stays there if deletion fails.
                msg.delete(new MessageDelete(msg));
                it.remove();
            }
        }
    }

    /**
     * Finishes the screen after the user confirms the kick-out alert.
     */
    private void handleKickOutEvent() {
        IMUtil.showAlertDialog(this, getResources().getString(R.string.message_kickout_hint), new IMUtil.DialogCallback() {
            @Override
            public void onPositive() {
                finish();
            }
        });
    }

    /**
     * Both the toolbar back arrow and the system back key route here, so the main screen is
     * started with this conversation's id instead of this activity simply being popped.
     */
    private void goBack(){
        Intent intent = new Intent(ChatActivity.this,MainActivity.class);
        intent.putExtra("ConversationID",mConversation.conversationId());
        startActivity(intent);
        IMConversationListView.removeMessageID(mConversation.getOtherOpenId());
        finish();
    }

    private void handleConversationChanged(Conversation conversation) {
        // Events for other conversations are ignored; a matching one replaces the held
        // conversation object.
        if (conversation.conversationId() != null && conversation.conversationId().equals(mConversation.conversationId())) {
            mConversation = conversation;
            // Scrolls only when the view is already near the end. Example: 20 items with position
            // 18 last visible gives |20 - 18| = 2 < 3, so it scrolls to 19.
            if (Math.abs(mListAdapter.getCount() - mListView.getLastVisiblePosition()) < 3) {
                mListView.smoothScrollToPosition(mListView.getLastVisiblePosition() + 1);
            }
        }
    }

    /**
     * Only conversations of type 1 get the nickname as title; for other types the title view keeps
     * its layout text.
     */
    private void setConversationTitle() {
        if (mConversation.type() == 1) {
            mtitleTV.setText(motherNickname);
        }
    }
    /**
     * 1 means idle and 2 means recording, so a second down while recording cannot start another
     * recording and an up without a recording cannot call stopRecord.
     */
    private int flag = 1;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down event must lie below and to the right of the record label's top-left corner in
        // window coordinates. Example: label at (40, 1500) and a touch at (100, 1600) starts
        // recording.
        if (btn_voice) {
            final int[] location = new int[2];
            mRcdBtn.getLocationInWindow(location);
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {

                // is really to record
                if (event.getY() > location[1] && event.getX() > location[0]) {
                    flag = 2;
                    mAudioMagician.record(recordListener);
                    mRcdBtn.setBackgroundResource(R.drawable.deep_grey_button_style);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
                flag = 1;
                mAudioMagician.stopRecord();
                mRcdBtn.setBackgroundResource(R.drawable.grey_frame_line);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Outcomes of a recording started in onTouchEvent; errors and short clips only show a toast.
     */
    private OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onRecordErrorListener(int code) {
            Toast.makeText(ChatActivity.this, R.string.record_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void notifySampleResult(long timeSeconds, List<Integer> sampleNumList) {
        }

        @Override
        public void onRecordCompleted(String filename, List<Integer> samplelist, long timeSeconds) {
            // Durations are whole seconds, so a clip under one second is rejected and never sent.
            if (timeSeconds < 1) {
                Toast.makeText(ChatActivity.this, R.string.record_too_short, Toast.LENGTH_SHORT).show();
            } else {
                Message message = mMessageBuilder.buildAudioMessage(filename, timeSeconds, samplelist);
                send(message);
            }
        }

        @Override
        public void onRecordStart(String filename) {
        }
    };

    /**
     * The image button opens the picture picker, whose result arrives in onActivityResult; the
     * send button sends the typed text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_img: {
                Intent intent = new Intent(this,SelectPictureActivity.class);
                startActivityForResult(intent, SELECTED_PICTURE_RESULT);

            } break;
            case R.id.btn_send: {
                String contString = mEditTextContent.getText().toString();
                // The length test uses trimmed text, but the untrimmed text is sent. Example: "
                // hi " is sent as is, while "   " only clears the field and sends nothing.
                if (contString.trim().length() > 0 && contString.trim().length() <= 5000) {
                    Message message = mMessageBuilder.buildTextMessage(contString);
                    send(message);
                }else{
                    mEditTextContent.setText("");
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Clears the input and any stored draft before sending, then cleans up local media once the
     * server confirms.
     */
    private void send(Message message) {
        mEditTextContent.setText("");
        if(mConversation != null && !TextUtils.isEmpty(mConversation.draftMessage())){
            mConversation.updateDraftMessage("");
        }
        // Type 2 is an image and type 3 is audio. The local file path is kept before sending
        // because onSuccess reads the uploaded URL from the message it receives. Each send keeps
        // its own copy, so onSuccess sees the path of its own message.
        if(message.messageContent().type() == 2
                || message.messageContent().type() == 3){
            mLocalUrl = ((MessageContent.MediaContent)message.messageContent()).url();
        }
        final String localUrl = mLocalUrl;
        message.sendTo(mConversation, new Callback<Message>() {
            @Override
            public void onSuccess(Message message) {
                // On success the list jumps to the newest row; exceptions from the cleanup are
                // only printed, so they never reach the SDK callback.
                mListView.setSelection(mListAdapter.getCount() - 1);
                try {
                    if(message.messageContent().type() == 2){
                        deleteBitmap(localUrl);
                    }else if(message.messageContent().type() == 3){
                        mAudioMagician.update2RemoteUrl(localUrl,((MessageContent.MediaContent)message.messageContent()).url());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(String code, String reason) {
                Log.e(TAG, "消息发送失败！code=" + code + " reason=" + reason);
                Toast.makeText(ChatActivity.this, getResources().getString(R.string.message_send_failed) + ":" + reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(Message data, int progress) {

            }
        });
    }

    /**
     * Row adapter with two view types: 0 for the user's own messages and 1 for all others; the two
     * row layouts are passed to ListAdapter in the constructor.
     */
    private class MessageListAdapter extends ListAdapter<Message> implements CacheService.CacheServiceCallBack {

        /**
         * Maps an image URL to the row still waiting for it; loadImageCallBack looks rows up here
         * when a download finishes.
         */
        private HashMap<String,MessageViewHolder> mimgMap = new HashMap<String,MessageViewHolder>();

        public MessageListAdapter() {
            super(ChatActivity.this, R.layout.chatlist_itemlayout_right, R.layout.chatlist_itemlayout_left);
        }

        @Override
        public int getItemViewType(int position) {
            Message message = getItem(position);
            String openID = GlobalConfigure.getInstance().getConfigureService().getIMOpenId();
            // With no stored open id, every message counts as someone else's (type 1).
            return (openID != null && message.senderId() == Long.parseLong(openID)) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public ViewHolder onCreateViewHolder(View convertView) {
            // A recycled row keeps its holder in the view tag, so the lookups and typefaces run
            // once per view.
            MessageViewHolder viewHolder = (MessageViewHolder) convertView.getTag();
            if (null == viewHolder) {
                viewHolder = new MessageViewHolder();
                viewHolder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_userhead);
                viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                viewHolder.tvSendTime.setTypeface(mtf);
                viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_username);
                viewHolder.tvNickName.setTypeface(mtf);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                viewHolder.tvContent.setTypeface(mtf);
                viewHolder.ivSendFail = (ImageView)convertView.findViewById(R.id.tv_sendFail);
                viewHolder.imContent = (ImageView)convertView.findViewById(R.id.iv_imgcontent);
                viewHolder.pbSendStatus = (ProgressBar)convertView.findViewById(R.id.pb_sending);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolderParent, final Message message, Message previousMessage) {
            MessageViewHolder viewHolder = (MessageViewHolder) viewHolderParent;
            // A recycled row no longer waits for the image of the message it showed before.
            mimgMap.values().remove(viewHolder);

            // Same sender test as getItemViewType: own messages get the host portrait and login
            // name, others get the other party's.
            String openID = mcs.getIMOpenId();

            if (openID != null && message.senderId() == Long.parseLong(openID)) {
                if(mhostPortrait != null){
                    viewHolder.ivUserIcon.setImageBitmap(mhostPortrait);
                }else{
                    viewHolder.ivUserIcon.setImageResource(R.drawable.img_login);
                }
                viewHolder.tvNickName.setText(mcs.getLoginUser());
            }else {
                if(motherPortrait != null) {
                    viewHolder.ivUserIcon.setImageDrawable(motherPortrait);
                }else{
                    viewHolder.ivUserIcon.setImageResource(R.drawable.img_login);
                }
                viewHolder.tvNickName.setText(motherNickname);
            }

            // Applied on every bind, because the icon may come from a bitmap, a drawable or a
            // resource.
            viewHolder.ivUserIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // A timestamp shows on the first row and after a gap of more than 60 seconds. Example:
            // 10:00:00 then 10:00:45 hides it; 10:00:00 then 10:01:30 shows it. INVISIBLE keeps
            // the row height unchanged.
            if (null == previousMessage) {
                viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                viewHolder.tvSendTime.setText(sfd.format(new Date(message.createdAt())));
            } else if (message.createdAt() - previousMessage.createdAt() > 60 * 1000) {
                viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                viewHolder.tvSendTime.setText(sfd.format(new Date(message.createdAt())));
            } else {
                viewHolder.tvSendTime.setVisibility(View.INVISIBLE);
            }

            // In the notifier chat, text rows show the NotifierMessage body instead of the raw
            // text; an invalid notifier message shows as empty.
            String content = "";
            boolean isNotifier = false;
            if(mConversation.getOtherOpenId() == mcs.getNotifierID()){
                NotifierMessage nm = new NotifierMessage(message);
                if(nm.isValid()){
                    content = nm.getMessageBody();
                }
                isNotifier = true;
            }
            // Content types: 1 text, 2 image, 3 audio, anything else the "unsupported" string.
            if (message.messageContent().type() == 1) {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.imContent.setVisibility(View.GONE);
                if(isNotifier){
                    viewHolder.tvContent.setText(content);
                }else{
                    viewHolder.tvContent.setText(((MessageContent.TextContent) message.messageContent()).text());
                }
                // The compound drawable is reset because a recycled row may still carry the audio
                // icon.
                viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (message.messageContent().type() == 2) {
                viewHolder.tvContent.setVisibility(View.GONE);
                viewHolder.imContent.setVisibility(View.VISIBLE);
                // The placeholder replaces whatever image a recycled row showed, until the real
                // picture arrives.
                viewHolder.imContent.setImageResource(android.R.color.transparent);
                String url = ((MessageContent.ImageContent) message.messageContent()).url();
                viewHolder.imContent.setImageDrawable(resizeDrawable(getResources().getDrawable(R.drawable.img_unload_picture)));
                if(URLUtil.isHttpUrl(url)) {
                    // The row is registered before getImage, so a callback that arrives later
                    // finds it. When a cached drawable comes back at once, the entry is dropped
                    // again.
                    mimgMap.put(url, viewHolder);
                    Drawable d = CacheService.getInstance().getImage(url, defaultWidth, defaultHeight,this);
                    if (d != null) {
                        viewHolder.imContent.setImageDrawable(resizeDrawable(d));
                        mimgMap.remove(url);
                    }
                }else{
                    // Non-HTTP URLs are treated as local paths, the case for images still being
                    // sent; if decoding fails, the placeholder stays.
                    Bitmap bm = BitmapFactory.decodeFile(url);
                    if(bm != null) {
                        viewHolder.imContent.setImageBitmap(resizeBitmap(bm));
                    }
                }
            } else if (message.messageContent().type() == 3) {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.imContent.setVisibility(View.GONE);
                viewHolder.tvContent.setText("");
                viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);

            } else {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.imContent.setVisibility(View.GONE);
                viewHolder.tvContent.setText(R.string.chat_unsupport_message);
                viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Clicking text plays audio messages. In the notifier chat, repost notices open
            // PostDetailActivity with the notice's URL and arguments.
            viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.messageContent().type() == 3) {
                        mAudioMagician.play(((MessageContent.MediaContent) message.messageContent()).url(), null);
                    }else if (message.messageContent().type() == 1) {
                        if (mConversation.getOtherOpenId() == mcs.getNotifierID()) {
                            NotifierMessage nm = new NotifierMessage(message);
                            if (nm.isValid()) {
                                int type = nm.getNotifierType();
                                if (type == NotifierMessage.TYPEREPOST
                                        || type == NotifierMessage.TYPEREREPOST) {
                                    String url = nm.getNotifierUrl();
                                    ArrayList<String> argsList = nm.getNotifierArgs();

                                    Intent intent = new Intent(ChatActivity.this, PostDetailActivity.class);
                                    intent.putExtra("html_file", url);
                                    // toArray reuses the one-slot array only when it is big
                                    // enough: two arguments give a new array of length 2, and none
                                    // give length 1 holding null.
                                    String[] args = new String[1];
                                    args = argsList.toArray(args);
                                    intent.putExtra("html_args", args);
                                    startActivity(intent);

                                }
                            }
                        }
                    }
                }
            });

            // Clicking an image opens it at full size in PictureViewActivity.
            viewHolder.imContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.messageContent().type() == 2) {
                        Intent intent = new Intent(ChatActivity.this,PictureViewActivity.class);
                        intent.putExtra(PictureViewActivity.PARAM_PICTURE_URL,((MessageContent.ImageContent) message.messageContent()).url());
                        startActivity(intent);
                    }
                }
            });

            // OFFLINE shows the fail icon, whose dialog offers a resend; SENDING shows the
            // progress bar; any other status hides both.
            if(message.status() == Message.MessageStatus.OFFLINE){
                viewHolder.ivSendFail.setVisibility(View.VISIBLE);
                viewHolder.pbSendStatus.setVisibility(View.GONE);
                viewHolder.ivSendFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IMUtil.showAlertDialog(ChatActivity.this, getResources().getString(R.string.resend_messsage), new IMUtil.DialogCallback() {
                            @Override
                            public void onPositive() {
                                // send clears the input field, so the text being typed is put back.
                                String typed = mEditTextContent.getText().toString();
                                send(message);
                                mEditTextContent.setText(typed);
                            }
                        });
                    }
                });
            }else if(message.status() == Message.MessageStatus.SENDING){
                viewHolder.ivSendFail.setVisibility(View.GONE);
                viewHolder.pbSendStatus.setVisibility(View.VISIBLE);
            }else{
                viewHolder.ivSendFail.setVisibility(View.GONE);
                viewHolder.pbSendStatus.setVisibility(View.GONE);
            }
        }

        private void readMessage(final Message message) {
            Log.d(TAG, "start read message mid=" + message.messageId());
            message.read();
        }

        @Override
        public void loadImageCallBack(String url, Drawable drawable) {
            MessageViewHolder holder = mimgMap.get(url);
            if(holder != null&& drawable != null) {
                holder.imContent.setImageDrawable(resizeDrawable(drawable));
                mimgMap.remove(url);
            }
        }

        class MessageViewHolder extends ViewHolder {
            ImageView ivUserIcon;
            TextView tvSendTime;
            TextView tvNickName;
            TextView tvReadStatus;
            TextView tvContent;
            ImageView ivSendFail;
            ImageView imContent;
            ProgressBar pbSendStatus;
        }
    }

    /**
     * Reacts only to the kick-out action registered in registerReceiver.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alibaba.wukong.auth.KICKOUT".equals(action)) {
                handleKickOutEvent();
            }
        }
    };


    /**
     * Forwards the message service's change events to the adapter, keeping only messages of this
     * conversation and then jumping to the newest row.
     */
    private class MyMessageListener implements MessageListener {

        @Override
        public void onAdded(List<Message> messageList) {

            // The filtered list is passed to setItems; each callback narrows the list it was given
            // in place before using it.
            messageList = filterMessage(messageList);

            mListAdapter.setItems(messageList);
            mListView.setSelection(mListAdapter.getCount() - 1);
        }

        @Override
        public void onChanged(List<Message> messageList) {
            messageList = filterMessage(messageList);
            mListAdapter.updateItems(messageList);
            mListView.setSelection(mListAdapter.getCount() - 1);
        }

        @Override
        public void onRemoved(List<Message> messageList) {
            messageList = filterMessage(messageList);
            mListAdapter.removeItems(messageList);
            mListView.setSelection(mListAdapter.getCount() - 1);
        }

        /**
         * Removes, in place, every message whose conversation id differs from the open one, and
         * returns the same list object.
         */
        private List<Message> filterMessage(List<Message> messageList) {
            for (Iterator<Message> iter = messageList.iterator(); iter.hasNext(); ) {
                Conversation conversation = iter.next().conversation();
                if (!mConversation.conversationId().equals(conversation.conversationId())) {
                    iter.remove();
                }
            }
            return messageList;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraFileUri", mcameraFileUri);
    }

    /**
     * The draft is stored before teardown, while the input field still holds the text.
     */
    @Override
    protected void onDestroy() {
        storeConversationDraftText();
        if ((null != mReceiver) && (null != mLocalBroadcastManager)) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        // Removing the listener stops the service from calling into this destroyed activity.
        mms.removeMessageListener(mmListener);
        super.onDestroy();
    }

    private void recoverConversationDraftText(){
        if(mConversation != null && !TextUtils.isEmpty(mConversation.draftMessage())){
            mEditTextContent.setText(mConversation.draftMessage());
        }
    }

    /**
     * Whitespace-only input is stored as an empty draft, and the conversation is updated only when
     * the value changed. Example: "  " over a stored "hi" stores "".
     */
    private void storeConversationDraftText(){
        String draft = mEditTextContent.getText().toString();
        if(draft.trim().length() <= 0) {
            draft = "";
        }
        if(mConversation != null && !draft.equals(mConversation.draftMessage()) ){
            mConversation.updateDraftMessage(draft);
        }
    }

    /**
     * Picked pictures and camera photos are each downsampled to a temporary PNG by compressBitmap
     * and sent as separate image messages.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SELECTED_PICTURE_RESULT) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                // Each picked path is handled in order; the first exception stops the remaining
                // pictures without any message to the user.
                ArrayList<String> picList = data.getStringArrayListExtra("realpic");
                int size = picList.size();
                for (int i = 0; i < size; i++) {
                    try {
                        String picture = compressBitmap(picList.get(i));
                        if(picture != null){
                            Message messageImg = mMessageBuilder.buildImageMessage(picture);
                            send(messageImg);
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }else if(requestCode == SELECTED_CAMERA_RESULT){
            if(resultCode == Activity.RESULT_OK){
                try {
                    // The camera wrote to the URI chosen in CameraListener, which
                    // onSaveInstanceState kept across recreation.
                    String picture = compressBitmap(mcameraFileUri.getPath());
                    if(picture != null){
                        Message messageImg = mMessageBuilder.buildImageMessage(picture);
                        send(messageImg);
                    }
                }catch (Exception e){
                    Toast.makeText(this, R.string.message_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the path of a downsampled PNG copy on external storage. Returns null when
     * picturePath is empty, external storage is not mounted, or the picture can't be decoded or
     * written, and callers then send nothing. The file name carries the current time in
     * milliseconds, so each call writes a new file. send() deletes the copy once the image message
     * has been delivered.
     */
    private String compressBitmap(String picturePath) throws IOException
    {
        BitmapFactory.Options op = null;
        Bitmap bitmap = null;
        String filePath = null;
        if (!picturePath.equals("")) {
            op = new BitmapFactory.Options();
            // The first pass only reads the dimensions, which the scale below is derived from.
            op.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(picturePath, op); // 此时返回bm为空
            // Aims for about 300 pixels of width. Example: 1200 wide gives 4; 250 wide gives 0,
            // raised to 1 so it is never zero.
            int scale = (int) (op.outWidth / 300f);

            if (scale <= 0) {
                scale = 1;
            }
            // The decoder uses a power-of-two sample size, so a scale of 5 from a 1500-pixel width
            // decodes as 4.
            op.inSampleSize = scale;
            op.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(picturePath, op);
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wukong_"
                        + System.currentTimeMillis() + "_tmp.png";
                // If saving fails, e.g. because decoding gave a null bitmap, the partial file is
                // removed and null is returned, so nothing is sent.
                if (!saveBitmap(filePath, bitmap)) {
                    deleteBitmap(filePath);
                    filePath = null;
                }
            } else {
                Toast.makeText(this,R.string.check_sd_available,Toast.LENGTH_LONG).show();
            }
        }
        return filePath;
    }

    /**
     * Writes the bitmap as PNG and reports whether it succeeded; any exception, including a null
     * bitmap, is caught and returns false.
     */
    public boolean saveBitmap(String filepath, Bitmap bitmap) {
        try {
            File f = new File(filepath);
            f.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(f)) {
                // PNG is lossless, so the quality value 100 is ignored; the try-with-resources
                // closes the stream on every path.
                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                return saved;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    private void deleteBitmap(String filePath){
        File f = new File(filePath);
        if(f.exists()){
            f.delete();
        }
    }

    /**
     * Called by CacheService when the other party's portrait finishes loading; the list is
     * refreshed so existing rows pick it up.
     */
    private class LoadUserIcon implements CacheService.CacheServiceCallBack{

        @Override
        public void loadImageCallBack(String url, Drawable drawable) {
            motherPortrait = drawable;
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decodes the user's own stored portrait only when a security key is present; otherwise, or if
     * no portrait path is stored, it returns null and rows show img_login.
     */
    private Bitmap loadPortrait() {
        String securityKey = mcs.getSecurityKey();
        String loginUser = mcs.getLoginUser();
        if (securityKey != null) {
            UserInfo ui = GlobalConfigure.getInstance().getStorageService().getUserInfo(loginUser);
            if (ui != null && ui.userPortrait != null && !ui.userPortrait.isEmpty()) {
                return BitmapFactory.decodeFile(ui.userPortrait);
            }
        }
        return null;
    }

    /**
     * A long press on the image button opens the camera instead of the picker.
     */
    private class CameraListener implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A fresh output URI is chosen for each capture and kept in the field, so
            // onActivityResult reads the file this capture wrote.
            mcameraFileUri = Utils.getOutpuMediaFileUri(0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mcameraFileUri);
            startActivityForResult(intent, SELECTED_CAMERA_RESULT);

            return false;
        }
    }

    /**
     * Scales a drawable into the caculateRect box; it must be a BitmapDrawable for the cast below
     * to work.
     */
    private Drawable resizeDrawable(Drawable d){
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        Rect r = caculateRect(width, height);
        Bitmap b = ((BitmapDrawable)d).getBitmap();
        Bitmap rb = Bitmap.createScaledBitmap(b, r.width(), r.height(), false);
        return new BitmapDrawable(getResources(),rb);
    }

    /**
     * Same box as resizeDrawable, reached with a Matrix scale, for bitmaps decoded from local
     * files.
     */
    private Bitmap resizeBitmap(Bitmap b){
        int width = b.getWidth();
        int height = b.getHeight();
        Rect r = caculateRect(width,height);
        Matrix m = new Matrix();
        float scaleW = (float) r.width() / width;
        float scaleH = (float) r.height() / height;
        m.postScale(scaleW,scaleH);
        return Bitmap.createBitmap(b,0,0,width,height,m,false);
    }

    /**
     * Fits width × height into the defaultWidth × defaultHeight box while keeping the aspect
     * ratio.
     */
    private Rect caculateRect(int width,int height){
        Rect r = new Rect();
        r.top = 0;
        r.left = 0;
        // The 1:2 threshold matches the box's shape, so the result never exceeds it. With a 270 ×
        // 540 box, 1000 × 800 gives 270 × 216 and 200 × 1000 gives 108 × 540.
        if(width > height/2){
            r.right = defaultWidth;
            r.bottom = (int)(((float)r.right)*height/width);
        }else{
            r.bottom = defaultHeight;
            r.right = (int)(((float)r.bottom)*width/height);
        }
        return r;
    }

    /**
     * Delete callback that remembers its message so a successful deletion can be dropped from
     * mdeleteMessageList.
     */
    private class MessageDelete implements Callback<Void>{
        private Message mmsg;

        public MessageDelete(Message msg){
            mmsg = msg;
        }
        @Override
        public void onSuccess(Void data) {
            mdeleteMessageList.remove(mmsg);
        }

        @Override
        public void onException(String code, String reason) {

        }

        @Override
        public void onProgress(Void data, int progress) {

        }
    }
}
