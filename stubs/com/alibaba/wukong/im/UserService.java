// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

public class UserService {
	public void getUser(Callback<User> cb, long openId) {
		User u = IMCloud.peers.get(openId);
		IMEngine.post(u != null ? () -> cb.onSuccess(u) : () -> cb.onException("404", "no user " + openId));
	}
}
