/*
 * Robolectric tests for the user's own profile page. TestSupport.login signs in a stored account,
 * the intent the login starts is consumed, and a new UserActivity is built. The tests check the
 * stored name, sex and portrait, round trips to the sex and password pages whose results are
 * passed back with receiveResult, the portrait's path through cropping, a size check and upload,
 * and the rows that open web pages or log out.
 */
package com.fenrenor.user_private;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrenor.MainActivity;
import com.fenrenor.R;
import com.fenrenor.TestSupport;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.crop_module.CropImageActivity;
import com.fenrenor.user_login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	private UserActivity page(String name, String password) throws Exception {
		// Takes the intent the login started off the queue, so later getNextStartedActivity calls
		// see only what the profile page starts.
		shadowOf(TestSupport.login(name, password)).getNextStartedActivity();
		return Robolectric.buildActivity(UserActivity.class).setup().get();
	}

	private static String content(Activity a, int row) {
		return ((TextView) a.findViewById(row).findViewById(R.id.item_content)).getText().toString();
	}

	/**
	 * Takes the next started intent, checks its target class and builds that activity from it, so
	 * the caller gets the page the click opened.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void pageShowsTheStoredUser() throws Exception {
		UserActivity user = page("alice", "alice123");
		assertEquals("alice", content(user, R.id.username_layout));
		assertEquals(user.getString(R.string.female), content(user, R.id.usersex_layout));
		ImageView portrait = (ImageView) user.findViewById(R.id.userportrait_layout).findViewById(R.id.item_image);
		// For this account the portrait row shows the img_login drawable resource.
		assertEquals(R.drawable.img_login, shadowOf(portrait.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sexChangeGoesToTheForumAndBack() throws Exception {
		UserActivity user = page("carol", "carol123");
		user.findViewById(R.id.usersex_layout).performClick();
		// peek leaves the intent queued for open() and keeps it to serve as the request when the
		// result is delivered.
		Intent asked = shadowOf(user).peekNextStartedActivity();
		UserSexActivity sex = open(user, UserSexActivity.class);
		RadioGroup group = (RadioGroup) ((ViewGroup) sex.findViewById(android.R.id.content)).getChildAt(0);
		// For this account, the button with id 1 is checked when the page opens.
		assertEquals(1, group.getCheckedRadioButtonId());
		// Clicking the first button saves sex 0 to storage and puts it in the result. The profile
		// then shows 0 as male, and a newly built page shows the same.
		group.getChildAt(0).performClick();
		TestSupport.waitFor(sex::isFinishing);
		assertEquals(0, shadowOf(sex).getResultIntent().getIntExtra("sex", -1));
		assertEquals(0, GlobalConfigure.getInstance().getStorageService().getUserInfo("carol").userSex);
		shadowOf(user).receiveResult(asked, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		assertEquals(user.getString(R.string.male), content(user, R.id.usersex_layout));
		assertEquals(content(user, R.id.usersex_layout), content(page("carol", "carol123"), R.id.usersex_layout));
	}

	@Test
	public void passwordChangeLeadsToTheLogin() throws Exception {
		UserActivity user = page("dave", "dave123");
		user.findViewById(R.id.userpassword_layout).performClick();
		Intent asked = shadowOf(user).peekNextStartedActivity();
		ChangePasswordActivity change = open(user, ChangePasswordActivity.class);
		EditText old = (EditText) change.findViewById(R.id.form_first);
		((EditText) change.findViewById(R.id.form_second)).setText("dave456");
		// A wrong old password is refused with the reported message as a toast.
		old.setText("wrong");
		change.findViewById(R.id.form_button).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("old password is wrong", ShadowToast.getTextOfLatestToast());
		old.setText("dave123");
		change.findViewById(R.id.form_button).performClick();
		TestSupport.waitFor(change::isFinishing);
		// A successful change finishes the profile and opens the login page, where the new
		// password then works.
		shadowOf(user).receiveResult(asked, shadowOf(change).getResultCode(), null);
		assertTrue(user.isFinishing());
		open(user, LoginActivity.class);
		assertTrue(TestSupport.login("dave", "dave456").isFinishing());
	}

	@Test
	public void portraitIsCompressedCroppedUploadedAndKept() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(TestSupport.login("alice", "alice123")).getNextStartedActivity();
		ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class).setup();
		UserActivity user = page.get();
		// A 300x200 picture in the cache dir serves as the picked portrait.
		File picked = new File(user.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picked.getPath());
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), user.getPackageName());
		// A symbolic link to a missing target sits where the app's pictures folder would be. The
		// folder cannot be used, so handling the pick shows the check-SD toast.
		java.nio.file.Files.createSymbolicLink(folder.toPath(), new File("missing").toPath());
		// Request code 2 with a realpic path list is handled as the picked portrait.
		user.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("realpic", paths));
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(user.getString(R.string.check_sd_available), ShadowToast.getTextOfLatestToast());
		// Removing the link lets the second attempt go on to cropping.
		folder.delete();
		ShadowToast.reset();
		user.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("realpic", paths));
		// Waits for either the crop intent or a toast, so a failure toast also ends the wait.
		TestSupport.waitFor(() -> shadowOf(user).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		Intent crop = shadowOf(user).peekNextStartedActivity();
		// The crop output path is read from the intent before open() takes it off the queue.
		File cut = new File(crop.<android.net.Uri>getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).getPath());

		CropImageActivity cropper = open(user, CropImageActivity.class);
		LinearLayout buttons = (LinearLayout) ((LinearLayout) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The first button in the crop screen's top row confirms. The 300x200 picture is cut to a
		// 200x200 square, the size of its shorter side.
		buttons.getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Bitmap square = android.graphics.BitmapFactory.decodeFile(cut.getPath());
		assertEquals(200, square.getWidth());
		assertEquals(200, square.getHeight());

		byte[] square200 = java.nio.file.Files.readAllBytes(cut.toPath());
		// A crop file of 1048577 zero bytes, one byte past 1 MiB, must be rejected with the
		// portrait error.
		java.nio.file.Files.write(cut.toPath(), new byte[1048577]);
		// The crop result goes to a recreated page, so the crop path must still be known without
		// the old instance.
		UserActivity again = page.recreate().get();
		// The page handles request code 6709 as the crop result.
		again.onActivityResult(6709, Activity.RESULT_OK, null);
		assertEquals(user.getString(R.string.deal_portrait_error), ShadowToast.getTextOfLatestToast());

		// With the real square back in place the upload succeeds. The file is kept as
		// save_portrait_cut in the files dir, stored as the user's portrait path and shown 200
		// wide.
		java.nio.file.Files.write(cut.toPath(), square200);
		again.onActivityResult(6709, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> user.getString(R.string.upload_portrait_ok).equals(ShadowToast.getTextOfLatestToast()));
		File kept = new File(user.getFilesDir(), "save_portrait_cut");
		assertTrue(kept.exists());
		assertEquals(kept.getPath(), GlobalConfigure.getInstance().getStorageService().getUserInfo("alice").userPortrait);
		ImageView portrait = (ImageView) again.findViewById(R.id.userportrait_layout).findViewById(R.id.item_image);
		assertEquals(200, ((android.graphics.drawable.BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void rowsOpenThePagesAndQuitLogsOut() throws Exception {
		UserActivity user = page("alice", "alice123");
		// Rows, page names and title strings are parallel arrays indexed together.
		int[] rows = {R.id.focus_friend_layout, R.id.focus_topic_layout, R.id.collect_post_layout, R.id.publish_post_layout, R.id.reply_post_layout};
		String[] pages = {"myFllowUser", "myTags", "myCollect", "mySpace", "myPost"};
		int[] titles = {R.string.focus_friend, R.string.focus_topic, R.string.collect_post, R.string.publish_post, R.string.reply_post};
		for (int i = 0; i < rows.length; i++) {
			user.findViewById(rows[i]).performClick();
			Intent page = shadowOf(user).getNextStartedActivity();
			assertEquals(UserPrivateActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getStringExtra(UserPrivateActivity.HTMLFILE));
			assertEquals(user.getString(titles[i]), page.getStringExtra(UserPrivateActivity.HTMLTITLE));
			// Only the publishing row, index 3, passes an argument, with "1" as its first element.
			if (i == 3) {
				assertEquals("1", page.getStringArrayExtra(UserPrivateActivity.HTMLARGS)[0]);
			}
		}
		// Quitting clears the security key, finishes the page and starts the main screen.
		user.findViewById(R.id.quit_login_layout).performClick();
		assertNull(GlobalConfigure.getInstance().getConfigureService().getSecurityKey());
		assertTrue(user.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
	}
}
