// Plain stand-in for the outside Wukong IM SDK (in memory).
package com.alibaba.wukong.im;

public class User {
	private final String nickname, avatar;

	User(String nickname, String avatar) { this.nickname = nickname; this.avatar = avatar; }

	public String nickname() { return nickname; }

	public String avatar() { return avatar; }
}
