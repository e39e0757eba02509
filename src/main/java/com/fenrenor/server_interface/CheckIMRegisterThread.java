package com.fenrenor.server_interface;

import android.os.Handler;

import com.fenrenor.common_utils.Utils;
import com.fenrenor.net_utils.ClientPostRequestTask;
import com.fenrenor.net_utils.ResponseResult;
import com.fenrenor.net_utils.ResponseResultListener;

/**
 * Asks the forum whether an IM open id's account is registered. The handler gets what 1 with a
 * CheckIMResult, or what 0 with a string id in arg1.
 */
public class CheckIMRegisterThread extends Thread {
	private ClientPostRequestTask mtask;

	public static class CheckIMResult extends ResponseResult {
		public boolean isRegister;
	}

	public CheckIMRegisterThread(Handler handler, String openId) {
		mtask = new ClientPostRequestTask(handler, Utils.apiUrl("checkIM"), new ResponseResultListener() {
			@Override
			public ResponseResult reponse(String json) throws Exception {
				CheckIMResult cr = new CheckIMResult();
				cr.read(json);
				cr.isRegister = cr.data.optBoolean("registered");
				return cr;
			}
		});
		mtask.buildUrlEncodedParams(Utils.pairs("openId", openId));
	}

	@Override
	public void run() {
		mtask.run();
	}
}
