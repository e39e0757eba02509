/*
 * Plain holder of a stored user profile, read by UserActivity.initUser.
 */
package com.fenrenor.user_private;

public class UserInfo {
	public int userID; 
	public String userName;
	public String userPortrait;
	public int userSex;	
}
