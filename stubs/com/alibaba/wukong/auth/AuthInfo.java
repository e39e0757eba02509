// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.auth;

public class AuthInfo {
	private final long openId;

	AuthInfo(long openId) { this.openId = openId; }

	public long getOpenId() { return openId; }
}
