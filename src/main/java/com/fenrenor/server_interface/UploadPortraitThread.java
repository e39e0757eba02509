package com.fenrenor.server_interface;

import android.os.Handler;
import android.os.Looper;

import com.fenrenor.common_utils.GlobalConfigure;
import com.fenrenor.common_utils.Utils;
import com.fenrenor.net_utils.ClientPostRequestTask;
import com.fenrenor.net_utils.ResponseResult;

import java.util.HashMap;

/**
 * Uploads a file as the login user's portrait. The handler gets what 10 when the forum took it,
 * what 0 otherwise; stop() aborts the upload.
 */
public class UploadPortraitThread {
	public static final int UPLOAD_OK = 10;
	private ClientPostRequestTask mtask;

	public UploadPortraitThread(String path, final Handler handler) {
		Handler result = new Handler(Looper.getMainLooper(), msg -> {
			handler.sendEmptyMessage(ResponseResult.ok(msg) ? UPLOAD_OK : 0);
			return true;
		});
		mtask = new ClientPostRequestTask(result, Utils.apiUrl("uploadPortrait"), json -> new ResponseResult().read(json));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("securityKey", GlobalConfigure.getInstance().getConfigureService().getSecurityKey());
		mtask.buildMultiParams(path, params);
	}

	public void start() {
		new Thread(mtask).start();
	}

	public void stop() {
		mtask.interrupt();
	}
}
