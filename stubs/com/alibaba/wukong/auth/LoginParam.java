// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.auth;

public class LoginParam {
	public long openId;
	public String secretToken, appKey, domain;
}
