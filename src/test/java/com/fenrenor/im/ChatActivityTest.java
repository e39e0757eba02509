/*
 * Robolectric tests that drive the chat screen end to end. Each test logs in through
 * TestSupport.main, has the IMCloud fake deliver texts from one peer, clicks the single
 * conversation row on the main screen and builds ChatActivity from the intent that click started.
 * The helpers idle the main looper after each action so that posted UI work has run before the
 * assertions read the list. The tests cover text history and drafts, picture picking and voice
 * recording, camera capture across recreation, image binding on recycled rows, and the links in
 * the notifier conversation.
 */
package com.fenrenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.wukong.im.IMCloud;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.fenrenor.MainActivity;
import com.fenrenor.R;
import com.fenrenor.TestSupport;
import com.fenrenor.common_ui.PictureViewActivity;
import com.fenrenor.common_ui.SelectPictureActivity;
import com.fenrenor.common_utils.CacheService;
import com.fenrenor.common_utils.PictureStorageService;
import com.fenrenor.user_post.PostDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** Alice's main screen after the peer sent text, and the chat its first row opens. */
	private ActivityController<ChatActivity> openChat(long peer, String... texts) throws Exception {
		MainActivity main = TestSupport.main("alice", "alice123");
		for (String t : texts) {
			IMCloud.receiveText(peer, t);
		}
		ListView list = (ListView) main.findViewById(R.id.im_conversation_listView);
		// Every text comes from the same peer, so the list must end up with exactly one
		// conversation, and row 0 is that conversation.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		// The intent started by the click carries the conversation, and reopen builds the chat
		// from it.
		return reopen(shadowOf(main).getNextStartedActivity());
	}

	private ActivityController<ChatActivity> reopen(Intent intent) {
		// setup() runs the activity to resumed. Idling the main looper afterwards runs work posted
		// during startup, so callers can count rows right away.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static ListView list(Activity chat) {
		return (ListView) chat.findViewById(R.id.listview);
	}

	/**
	 * Adapter items are Message objects in list order, oldest first, as the ordering check in the
	 * first test expects.
	 */
	private static Message item(Activity chat, int i) {
		return (Message) list(chat).getAdapter().getItem(i);
	}

	/**
	 * Types the text, clicks send and idles, so callers can count rows straight after the call.
	 */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chatShowsHistorySendsTextAndKeepsTheDraft() throws Exception {
		// Two peer texts give a history of two rows.
		ActivityController<ChatActivity> c = openChat(20003, "first", "second");
		ChatActivity chat = c.get();
		assertEquals(2, list(chat).getCount());
		send(chat, "hello carol");
		// The count stays at 3 after this call, so input made only of spaces is not sent.
		send(chat, "   ");
		assertEquals(3, list(chat).getCount());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("a draft");
		c.pause().stop().destroy();

		// Reusing the original intent opens the same conversation in a new activity instance.
		chat = reopen(chat.getIntent()).get();
		assertEquals("a draft", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals(3, list(chat).getCount());
		String[] order = {"first", "second", "hello carol"};
		for (int i = 0; i < 3; i++) {
			assertEquals(order[i], ((MessageContent.TextContent) item(chat, i).messageContent()).text());
			// View type 0 marks a row sent by the user and 1 a row from the peer; only the third
			// message here was sent by the user.
			assertEquals(i == 2 ? 0 : 1, list(chat).getAdapter().getItemViewType(i));
		}
		// The user's own row shows the logged-in account's name as the sender.
		View own = list(chat).getAdapter().getView(2, null, list(chat));
		assertEquals("alice", ((TextView) own.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void pictureAndRecordingAreSent() throws Exception {
		// Marks external storage as mounted so that the public pictures folder can be written and
		// read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// Two 600x400 PNGs give the picker two grid cells to select.
		for (String name : new String[] {"p.png", "q.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
				Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		ChatActivity chat = openChat(20003, "send me a picture").get();
		// A short click on the image button starts the picture picker; a long click starts the
		// camera, as the next test shows.
		chat.findViewById(R.id.btn_send_img).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
		// The picker's views are found by position: under the content root, child 0 is the view
		// that confirms the choice and child 1 is the grid.
		LinearLayout page = (LinearLayout) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		// Selecting both cells and confirming sends one message per picture, so the list grows
		// from 1 to 3 rows.
		shadowOf((GridView) page.getChildAt(1)).performItemClick(0);
		shadowOf((GridView) page.getChildAt(1)).performItemClick(1);
		page.getChildAt(0).performClick();
		// The picker's result is handed to the chat here, because Robolectric does not pass it
		// between activities by itself.
		shadowOf(chat).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		TestSupport.waitFor(() -> list(chat).getCount() == 3);
		// No file ending in _tmp.png may remain under external storage once sending is done.
		assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith("_tmp.png")).length);
		Message picture = item(chat, 1);
		assertEquals(2, picture.messageContent().type());
		// The image content's url is a local path, and the file at that path must still exist.
		assertTrue(new File(((MessageContent.ImageContent) picture.messageContent()).url()).exists());
		list(chat).getAdapter().getView(1, null, list(chat)).findViewById(R.id.iv_imgcontent).performClick();
		PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ImageView full = (ImageView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		// A 600x400 picture is shown 200 high in the full-screen viewer, so the viewer scales it
		// down by 2 in this case.
		assertEquals(200, ((BitmapDrawable) full.getDrawable()).getBitmap().getHeight());
		// Tapping the full picture finishes the viewer.
		full.performClick();
		assertTrue(view.isFinishing());

		// The pop-up control enables recording. Recording is then driven by touch events passed to
		// the activity itself.
		chat.findViewById(R.id.ivPopUp).performClick();
		// Both events have the same coordinates, so only the time between them changes the
		// outcome.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5000, 5000, 0);
		// Releasing at once gives the too-short toast and adds no row.
		chat.onTouchEvent(down);
		chat.onTouchEvent(up);
		assertEquals(chat.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
		chat.onTouchEvent(down);
		// Moving the looper clock forward two seconds while the touch is held gives a recording
		// long enough to send, which becomes the fourth row with content type 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		chat.onTouchEvent(up);
		TestSupport.waitFor(() -> list(chat).getCount() == 4);
		assertEquals(3, item(chat, 3).messageContent().type());
	}

	@Test
	public void cameraPhotoIsSentAfterTheChatIsRecreated() throws Exception {
		// Storage must be mounted for the camera output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<ChatActivity> c = openChat(20003, "take a photo");
		// A long click on the image button starts the camera with an output Uri for the photo.
		c.get().findViewById(R.id.btn_send_img).performLongClick();
		Uri photo = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the photo itself at the path the camera was asked to use.
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// recreate() replaces the activity instance. The result below carries no data, so the new
		// instance must still know the photo path in order to send it.
		ChatActivity chat = c.recreate().get();
		chat.onActivityResult(ChatActivity.SELECTED_CAMERA_RESULT, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> list(chat).getCount() == 2);
		assertEquals(2, item(chat, 1).messageContent().type());
	}

	@Test
	public void recycledImageRowKeepsItsOwnPicture() throws Exception {
		ChatActivity chat = openChat(20003, "pictures").get();
		list(chat).setVisibility(View.GONE); // rows are bound only by the getView calls below
		String late = "http://127.0.0.1:8800/file/late.png";
		// Only the first url has its picture in picture storage. The second never resolves, so its
		// row keeps the placeholder.
		try (FileOutputStream out = new FileOutputStream(PictureStorageService.getInstance().file(late))) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IMCloud.receiveImage(20003, late);
		IMCloud.receiveImage(20003, "http://127.0.0.1:8800/file/missing.png");
		TestSupport.waitFor(() -> list(chat).getCount() == 3);
		// Binds row 1, the picture that arrives late, into a new view, then rebinds that same view
		// for row 2, whose picture is missing, as a recycling list would.
		View row = list(chat).getAdapter().getView(1, null, list(chat));
		list(chat).getAdapter().getView(2, row, list(chat));
		ImageView image = (ImageView) row.findViewById(R.id.iv_imgcontent);
		// After the rebind the view shows row 2's placeholder.
		Drawable placeholder = image.getDrawable();
		// The cache is polled with width a quarter of the display width and height twice that,
		// until the first row's picture is held in memory.
		int w = chat.getWindowManager().getDefaultDisplay().getWidth() / 4;
		TestSupport.waitFor(() -> CacheService.getInstance().getImage(late, w, 2 * w, (url, d) -> {}) != null);
		Thread.sleep(100); // the load's callback is posted right after it is kept in memory
		shadowOf(Looper.getMainLooper()).idle();
		// The late load for row 1 must not replace the image now shown for row 2.
		assertSame(placeholder, image.getDrawable());
	}

	@Test
	public void notifierConversationHasNoInputAndLinksToPosts() throws Exception {
		// The conversation with peer 100 hides the bottom input bar.
		ChatActivity chat = openChat(100, "Welcome").get();
		assertEquals(View.GONE, chat.findViewById(R.id.rl_bottom).getVisibility());
		// A JSON text with type, message, url and arg fields is shown as its message field, and
		// the text becomes a link.
		IMCloud.receiveText(100, "{\"type\":2,\"message\":\"New reply to your post\",\"url\":\"postDetail\",\"arg\":[\"3\"]}");
		TestSupport.waitFor(() -> list(chat).getCount() == 2);
		View row = list(chat).getAdapter().getView(1, null, list(chat));
		TextView content = (TextView) row.findViewById(R.id.tv_chatcontent);
		assertEquals("New reply to your post", content.getText().toString());
		// The click opens the post detail page with url as html_file and the arg array as
		// html_args, and the chat itself stays open.
		content.performClick();
		Intent post = shadowOf(chat).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("postDetail", post.getStringExtra("html_file"));
		assertEquals("3", post.getStringArrayExtra("html_args")[0]);
		assertFalse(chat.isFinishing());
	}
}
