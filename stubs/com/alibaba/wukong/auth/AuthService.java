// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.auth;

import android.os.Handler;
import android.os.Looper;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.IMCloud;

public class AuthService {
	private long openId; // 0 when logged out

	public boolean isLogin() { return openId != 0; }

	/** The session's open id, 0 when logged out. */
	public long openId() { return openId; }

	public void autoLogin(long openId) { this.openId = openId; }

	public void login(LoginParam p, Callback<AuthInfo> cb) {
		Runnable r;
		if (!IMCloud.isReachable()) r = () -> cb.onException("408", "login timeout");
		else if (p.openId <= 0 || p.secretToken == null || p.secretToken.isEmpty()) r = () -> cb.onException("401", "bad open id or token");
		else if (IMCloud.isExpired(p.secretToken)) r = () -> cb.onException("100", "token expired");
		else {
			openId = p.openId;
			r = () -> cb.onSuccess(new AuthInfo(p.openId));
		}
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void logout() { openId = 0; }
}
