/*
 * Shows the logged-in user's profile (name, portrait, sex) and rows that open the sex chooser,
 * password change, HTML list pages or log out. initUser fills the page from GlobalConfigure's
 * storage service for the login name. A new portrait passes through these steps: a popup picks the
 * gallery or the camera, onActivityResult passes the image to startPictureCut, which compresses it
 * and then starts a square crop. The crop result starts uploadPortrait, and UploadPortraitThread
 * reports back through mhandler, which on success shows and locally copies the file. mportraitUri
 * and msavePortraitUri carry file locations from each launch to its result and are kept in the
 * saved instance state.
 */
package com.fenrenor.user_private;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenor.MainActivity;
import com.fenrenor.R;
import com.fenrenor.common_ui.HintWaittingDialog;
import com.fenrenor.common_ui.SelectPictureActivity;
import com.fenrenor.common_ui.SyncCompressImageTask;
import com.fenrenor.common_ui.SyncCompressImageTask.SyncCompressImageTaskListener;
import com.fenrenor.common_ui.UTActivity;
import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.common_utils.Utils;
import com.fenrenor.crop_module.Crop;
import com.fenrenor.server_interface.UploadPortraitThread;
import com.fenrenor.user_login.LoginActivity;

import java.io.File;
import java.util.ArrayList;

public class UserActivity extends UTActivity {

	/**
	 * Created by uploadPortrait and stopped and cleared in onDestroy.
	 */
	private UploadPortraitThread muploadThread = null;
	private SyncCompressImageTask msciTask;
	/**
	 * A new dialog is made for each upload; mhandler dismisses it, or uploadPortrait does when the
	 * size check fails.
	 */
	private HintWaittingDialog mpd = null;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * differ from the others and from Crop.REQUEST_CROP, the crop result code handled there.
	 */
	private static final int SEX_RESULT = 0;
	private static final int PASSWORD_RESULT = 1; 
	private static final int PORTRAIT_RESULT = 2;
	private static final int CAMERA_RESULT = 9;
	
	/**
	 * Name of the compressed copy that startPictureCut writes into the app files dir; each new
	 * pick overwrites it.
	 */
	private static String TEMPFILE = "compress_file.jpg";
	
	private static final int FOCUS_CHANNEL_RESULT = 3;
	private static final int FOCUS_FRIEND_RESULT = 4;
	private static final int FOCUS_TOPIC_RESULT = 5;
	private static final int COLLECT_POST_RESULT = 6;
	private static final int PUBLISH_POST_RESULT = 7;
	private static final int REPLY_POST_RESULT = 8;
	private static final int PORTRAIT_FIX_RESULT = 10;
	
	private TextView muserName;
	private ImageView mportrait;
	private TextView msex;
	/**
	 * Path of the image being uploaded, recorded in uploadPortrait and read by setPortrait and
	 * savePortraitLocal once the upload succeeds.
	 */
	private String mnewPortraitFile; 
	
	/**
	 * Sent to UserSexActivity as "sex" and read back under the same key; setSex shows male for 0
	 * and female for anything else.
	 */
	private int msexFlag;
	/**
	 * Camera output file, set just before the camera starts and read again when CAMERA_RESULT
	 * arrives.
	 */
	private Uri mportraitUri;
	
	/**
	 * Crop output file, set just before the crop starts; its path is what gets uploaded on
	 * REQUEST_CROP.
	 */
	private Uri msavePortraitUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera or the crop may outlive this activity, so their target files are kept in the
		// saved state.
		if (savedInstanceState != null) {
			mportraitUri = savedInstanceState.getParcelable("portraitUri");
			msavePortraitUri = savedInstanceState.getParcelable("savePortraitUri");
		}
		
		setContentView(R.layout.user_page);
		
		// Every row reuses the same child ids (item_text, item_content, item_image), so each
		// lookup is made on its own row layout rather than on the activity.
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.username_layout);
		TextView tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.user_name);
		tv.setGravity(Gravity.CENTER);
		muserName = (TextView)ll.findViewById(R.id.item_content);
		muserName.setTypeface(mtf);
		muserName.setGravity(Gravity.CENTER);
		
		ll = (LinearLayout)this.findViewById(R.id.userportrait_layout);
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.user_portrait);
		tv.setGravity(Gravity.CENTER);
		mportrait = (ImageView)ll.findViewById(R.id.item_image);
		// Only the portrait image itself reacts to clicks, not its whole row.
		mportrait.setOnClickListener(new UserPortraitListener());
		mportrait.setScaleType(ScaleType.FIT_END);
		
		ll = (LinearLayout)this.findViewById(R.id.usersex_layout);
		ll.setOnClickListener(new UserSexListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.user_sex);
		tv.setGravity(Gravity.CENTER);
		msex = (TextView)ll.findViewById(R.id.item_content);
		msex.setTypeface(mtf);
		msex.setGravity(Gravity.CENTER);
		
		ll = (LinearLayout)this.findViewById(R.id.userpassword_layout);
		ll.setOnClickListener(new UserPasswordListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.user_password);
		tv.setGravity(Gravity.CENTER);
		ImageView iv = (ImageView)ll.findViewById(R.id.item_image);
		// Rows that lead to another screen get the directive arrow image.
		iv.setImageDrawable(getResources().getDrawable(R.drawable.img_directive));
		
		ll = (LinearLayout)this.findViewById(R.id.focus_friend_layout);
		ll.setOnClickListener(new FocusFriendListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.focus_friend);
		tv.setGravity(Gravity.CENTER);
		iv = (ImageView)ll.findViewById(R.id.item_image);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.img_directive));
		
		ll = (LinearLayout)this.findViewById(R.id.focus_topic_layout);
		ll.setOnClickListener(new FocusTopicListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.focus_topic);
		tv.setGravity(Gravity.CENTER);
		iv = (ImageView)ll.findViewById(R.id.item_image);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.img_directive));
		
		ll = (LinearLayout)this.findViewById(R.id.collect_post_layout);
		ll.setOnClickListener(new CollectPostListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.collect_post);
		tv.setGravity(Gravity.CENTER);
		iv = (ImageView)ll.findViewById(R.id.item_image);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.img_directive));
		
		ll = (LinearLayout)this.findViewById(R.id.publish_post_layout);
		ll.setOnClickListener(new PublishPostListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.publish_post);
		tv.setGravity(Gravity.CENTER);
		iv = (ImageView)ll.findViewById(R.id.item_image);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.img_directive));
		
		ll = (LinearLayout)this.findViewById(R.id.reply_post_layout);
		ll.setOnClickListener(new ReplyPostListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.reply_post);
		tv.setGravity(Gravity.CENTER);
		iv = (ImageView)ll.findViewById(R.id.item_image);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.img_directive));
		
		ll = (LinearLayout)this.findViewById(R.id.quit_login_layout);
		ll.setOnClickListener(new QuitLoginListener());
		tv = (TextView)ll.findViewById(R.id.item_text);
		tv.setTypeface(mtf);
		tv.setText(R.string.quit_login);
		tv.setGravity(Gravity.CENTER);
		
		// Must run after muserName, msex and mportrait are looked up, because it writes into them.
		initUser();
		
		Toolbar actionbar = (Toolbar)findViewById(R.id.actionBar);
	    this.setSupportActionBar(actionbar);
	    // The built-in title is hidden because onCreateOptionsMenu installs a custom view that
	    // carries its own title text.
	    this.getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Either value may still be null, for example when no photo has been taken yet; it is
		// stored and restored as null.
		outState.putParcelable("portraitUri", mportraitUri);
		outState.putParcelable("savePortraitUri", msavePortraitUri);
	}
	
	@Override
	public void onDestroy() {
		// Stops a running upload before the activity goes away; clearing the field makes a second
		// call do nothing.
		if (muploadThread != null) {
			muploadThread.stop();
			muploadThread = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		
		// Inflated without a parent, so layout params are passed explicitly when the view is set
		// as the custom bar view.
		View customMenu = LayoutInflater.from(this).inflate(R.layout.common_menu, null);
		ActionBar.LayoutParams lp  = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		bar.setCustomView(customMenu, lp);
		TextView titleTV = (TextView)customMenu.findViewById(R.id.title_textView);
		titleTV.setTypeface(mtf);
		titleTV.setText(this.getResources().getString(R.string.user_topic));
		ImageView backIV = (ImageView)customMenu.findViewById(R.id.back_imageView);
		// The back arrow closes the page with RESULT_CANCELED and no data.
		backIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				UserActivity.this.setResult(RESULT_CANCELED, null);
				UserActivity.this.finish();
			}
			
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data) {  
        // Each case acts only on RESULT_OK; cancelled results and unknown request codes change
        // nothing.
        switch (requestCode) {
			case SEX_RESULT:
				if (resultCode == RESULT_OK) {
					// The current flag is the default, so a missing extra counts as no change and
					// the label is not redrawn.
					int sex = data.getIntExtra("sex", msexFlag);
					if (sex != msexFlag) {
						msexFlag = sex;
						setSex();
					}
				}
				break;
				
			case PASSWORD_RESULT:
				if (resultCode == RESULT_OK) {
					// After a successful password change the user must log in again; this page
					// finishes so Back does not return to it.
					Intent intent = new Intent(UserActivity.this, LoginActivity.class);
					startActivity(intent);
					this.finish();
				}
				break;
			
			case PORTRAIT_RESULT:
				if (resultCode == RESULT_OK) {
					// The picker returns file paths under "realpic"; only the first is used,
					// matching the MAX_IMAGES limit of 1 sent with the request.
					ArrayList<String> real = data.getStringArrayListExtra("realpic");
					if (real != null && real.size() > 0) {
						startPictureCut(Uri.fromFile(new File(real.get(0))));
					}
				}
				break;
				
			case CAMERA_RESULT:
				if (resultCode == RESULT_OK) {
					// The camera returns no path for an EXTRA_OUTPUT request, so the file chosen
					// before launch is read from the field, which survives recreation through the
					// saved state.
					startPictureCut(Uri.fromFile(new File(mportraitUri.getPath())));
				}
				break;
				
			// result of the crop activity started in startPictureCut
			case Crop.REQUEST_CROP:
				if (resultCode == RESULT_OK) {
					// The cropped square file is uploaded, not the compressed intermediate.
					uploadPortrait(msavePortraitUri.getPath());
				}
				break;

			default:
				break;
		}  
	}  
	
	private void initUser() {
		GlobalConfigure gc = GlobalConfigure.getInstance();
		String userName = gc.getConfigureService().getLoginUser();
		// ui is used without a null check, so the storage service must hold a record for the
		// logged-in user.
		UserInfo ui = gc.getStorageService().getUserInfo(userName);
		muserName.setText(userName);
		msexFlag = ui.userSex;
		setSex();
		
		// A null or empty path, a file that does not decode, or an exception while decoding each
		// leave the default img_login image.
		if (ui.userPortrait != null && !ui.userPortrait.isEmpty()) {
			try {
				Bitmap bm = BitmapFactory.decodeFile(ui.userPortrait);
				if (bm != null) {
					mportrait.setImageBitmap(bm);
				}
				else {
					mportrait.setImageDrawable(this.getResources().getDrawable( R.drawable.img_login ));
				}
			} catch (Exception e) {
				mportrait.setImageDrawable(this.getResources().getDrawable( R.drawable.img_login ));
			} 
		}
		else {
			mportrait.setImageDrawable(this.getResources().getDrawable( R.drawable.img_login ));
		}
	}
	
	private void setSex() {
		// Only 0 maps to male; 1, -1 or any other value show female.
		if (msexFlag == 0)
			msex.setText(this.getResources().getString(R.string.male));
		else 
			msex.setText(this.getResources().getString(R.string.female));
	}
	
	private void setPortrait() {	
		// Reads the file that was just uploaded; if it cannot be decoded, a portrait_error toast
		// appears and the old image stays.
		Bitmap bm = BitmapFactory.decodeFile(mnewPortraitFile);
		if (bm == null) {
			Toast.makeText(this, getResources().getString(R.string.portrait_error), Toast.LENGTH_SHORT).show();
		} else {
			mportrait.setImageBitmap(bm);
		}
	
	}
	
	/**
	 * Runs on the main thread. what == UPLOAD_OK means success and any other value means failure.
	 * The waiting dialog is dismissed in both cases.
	 */
	private Handler mhandler = new Handler() {
		   @Override
		   public void handleMessage( Message msg ) {
		      // uploadPortrait shows this dialog before it starts the thread, so mpd is already
		      // set when a message arrives.
		      mpd.dismiss();
		      super.handleMessage( msg );
		      if (msg.what == UploadPortraitThread.UPLOAD_OK) {
		    	  Toast.makeText(UserActivity.this, R.string.upload_portrait_ok, Toast.LENGTH_SHORT).show();
		    	  // Both calls read mnewPortraitFile, which uploadPortrait set on the main thread
		    	  // before this message could be handled.
		    	  setPortrait();
		    	  savePortraitLocal();
		      }
		      else {
		    	  Toast.makeText(UserActivity.this, R.string.upload_portrait_fail, Toast.LENGTH_SHORT).show();
		      } 
		   }
	};
	
	private boolean uploadPortrait(String path) {
		// The dialog is shown before the size check, so the failure branch must dismiss it too.
		mpd = new HintWaittingDialog(UserActivity.this);
		mpd.setMessage(this.getResources().getString(R.string.upload_portrait_doing));
		mpd.show();
		
		
		
		// On a failed check no thread starts and mnewPortraitFile keeps its previous value.
		if (!Utils.CheckPortraitSize(path)) {
			mpd.dismiss();
			Toast.makeText(this, R.string.deal_portrait_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The thread gets mhandler and reports its result as a Message whose what is compared with
		// UPLOAD_OK.
		muploadThread = new UploadPortraitThread(path, mhandler);
		muploadThread.start();
		// This method and mhandler both run on the main thread, so the path is set before the
		// result message can be processed.
		mnewPortraitFile = path; 
		
		return true;
	}
	
	private boolean savePortraitLocal() {
		
		if (mnewPortraitFile != null) {
			// The local name is the file name without directory or extension, placed in the files
			// dir; for example ".../Pictures/<package>/save_portrait_cut.jpg" becomes
			// "<filesDir>/save_portrait_cut". A path with no "/" or no "." copies nothing and
			// returns false.
			int start = mnewPortraitFile.lastIndexOf("/");
			int end = mnewPortraitFile.lastIndexOf(".");
			if (start != -1 && end != -1) {
				String fileName = mnewPortraitFile.substring(start + 1, end);
				fileName = getFilesDir().getPath() + "/" + fileName;
				// The stored profile is pointed at the copy only when copying succeeds.
				if (Utils.copyFile(this, mnewPortraitFile, fileName)) {
					GlobalConfigure.getInstance().getStorageService().freshUserPortrait(GlobalConfigure.getInstance().getConfigureService().getLoginUser(), 
							fileName);		
				}	
				// Returns true whether or not the copy succeeded.
				return true;
			}
		}
		return false;
	}
	
	private class UserSexListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this, UserSexActivity.class);
			// The current value is sent along so the chooser starts from it.
			intent.putExtra("sex", msexFlag);
			startActivityForResult(intent, SEX_RESULT);
		}
		
	}
	
	private class UserPasswordListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this, ChangePasswordActivity.class);
			
			startActivityForResult(intent, PASSWORD_RESULT);	
		}
		
	}
	
	private class UserPortraitListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			//执行点击事件
            PopupMenu pm = new PopupMenu(UserActivity.this,mportrait, Gravity.BOTTOM | Gravity.RIGHT);
            pm.getMenuInflater().inflate(R.menu.portrait_pop_menu, pm.getMenu());
            pm.setOnMenuItemClickListener(new OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The choice is made by comparing the item's title with the user_picture
					// string; every other item opens the camera.
					if (String.valueOf(item.getTitle()).equals(UserActivity.this.getResources().getString(R.string.user_picture))) {
						Intent intent = new Intent(UserActivity.this, SelectPictureActivity.class);
						// Asks the picker for a single image.
						intent.putExtra("MAX_IMAGES", 1);
						startActivityForResult(intent, PORTRAIT_RESULT);
					}
					else {
						//打开系统的照相机
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						//设置图片路径和名称
						File portraitFile = getOutputPortraitFile("portrait_tmp_.jpg");
						// Null means the Pictures subfolder could not be created, for example when
						// external storage is not writable; no camera is started then.
						if (portraitFile == null) {
							Toast.makeText(UserActivity.this, R.string.check_sd_available, Toast.LENGTH_SHORT).show();
							return true;
						}
						// Kept in a field because the camera result does not return the file
						// location.
						mportraitUri  = Uri.fromFile(portraitFile);
						     
						// The camera writes the full-size photo to this file instead of returning
						// a thumbnail.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mportraitUri);
						//启动拍照activity,注意此时要加上requestCode,表示是拍照上传的
						startActivityForResult(intent,CAMERA_RESULT);
					}
					return true;
				}
            });
            pm.show();
     
		}
		
	}
	
	private File getOutputPortraitFile(String fileName){
		// The folder is named after the package and sits under the public Pictures directory; it
		// is created only when missing.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), this.getPackageName());
		// Returns null only when the folder does not exist and mkdirs also fails.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())
			return null;
		return new File(mediaStorageDir.getPath() + File.separator + fileName);
	}
	
	/**
	 * Two asynchronous steps. First the image is compressed into the files dir, then a square crop
	 * writes to save_portrait_cut.jpg. The crop result arrives in onActivityResult as REQUEST_CROP. A
	 * null compression result, or no Pictures folder to crop into, shows a toast and skips the crop.
	 */
	private void startPictureCut(Uri pictureFile) {
		// The compressed copy goes to the app's internal files dir, while the later crop output
		// goes to the Pictures folder.
		Uri outFile = Uri.fromFile(new File(this.getFilesDir() + "/" + TEMPFILE)); 	
		msciTask = new SyncCompressImageTask(this, outFile, 
			new SyncCompressImageTaskListener(){

				@Override
				public void finished(Uri outfile) {
					// A null outfile means compression did not produce a file.
					if (outfile != null) {
						File saveFile = getOutputPortraitFile("save_portrait_cut.jpg");
						if (saveFile == null) {
							Toast.makeText(UserActivity.this, R.string.check_sd_available, Toast.LENGTH_SHORT).show();
							return;
						}
						msavePortraitUri = Uri.fromFile(saveFile);
						// Started with this activity, so its result reaches onActivityResult under
						// Crop.REQUEST_CROP; asSquare fixes the crop to a 1:1 ratio.
						new Crop(outfile).output(msavePortraitUri).asSquare().start(UserActivity.this);	
					}
					else {
						Toast.makeText(UserActivity.this, R.string.crop_copy_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		);
		
		// Runs asynchronously; the crop starts only from the listener, after compression finishes.
		msciTask.execute(pictureFile);
		
	}
	
	private class FocusChannelListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this, FocusChannelActivity.class);
			
			startActivity(intent);	
		}
		
	}
	
	private class FocusFriendListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this, UserPrivateActivity.class);
			// The value names the page in UserPrivateActivity's asset folder, loaded as
			// "myFllowUser.html"; the same holds for the other list rows.
			intent.putExtra(UserPrivateActivity.HTMLFILE, "myFllowUser");
			intent.putExtra(UserPrivateActivity.HTMLTITLE, UserActivity.this.getResources().getString(R.string.focus_friend));
			startActivity(intent);	
		}
		
	}
	
	private class FocusTopicListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this, UserPrivateActivity.class);
			intent.putExtra(UserPrivateActivity.HTMLFILE, "myTags");
			intent.putExtra(UserPrivateActivity.HTMLTITLE, UserActivity.this.getResources().getString(R.string.focus_topic));
			startActivity(intent);	
		}
		
	}
	
	private class CollectPostListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this, UserPrivateActivity.class);
			intent.putExtra(UserPrivateActivity.HTMLFILE, "myCollect");
			intent.putExtra(UserPrivateActivity.HTMLTITLE, UserActivity.this.getResources().getString(R.string.collect_post));
			startActivity(intent);		 		
		}
		
	}
	
	private class PublishPostListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The numeric login user ID is turned into a string and becomes the page's only init
			// argument, for example init('42') for ID 42.
			String[] args = {GlobalConfigure.getInstance().getConfigureService().getLoginUserID()+""};
			Intent intent = new Intent(UserActivity.this, UserPrivateActivity.class);
			intent.putExtra(UserPrivateActivity.HTMLFILE, "mySpace");
			intent.putExtra(UserPrivateActivity.HTMLTITLE, UserActivity.this.getResources().getString(R.string.publish_post));
			intent.putExtra(UserPrivateActivity.HTMLARGS, args);
			startActivity(intent);		 		
		}
		
	}
	
	private class ReplyPostListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this, UserPrivateActivity.class);
			intent.putExtra(UserPrivateActivity.HTMLFILE, "myPost");
			intent.putExtra(UserPrivateActivity.HTMLTITLE, UserActivity.this.getResources().getString(R.string.reply_post));
			startActivity(intent);		 		
		}
		
	}
	
	private class QuitLoginListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The login is cleared before MainActivity opens.
			GlobalConfigure.getInstance().getConfigureService().clearLogin();
			
			Intent intent = new Intent(UserActivity.this, MainActivity.class);
			startActivity(intent);	
			
			// Finished so Back cannot return to the profile of a logged-out user.
			UserActivity.this.finish();
		}
		
	}
	
	
}
