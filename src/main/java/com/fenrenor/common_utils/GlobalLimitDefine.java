/*
 * Length limits kept as static, non-final fields that any code can reassign.
 */
package com.fenrenor.common_utils;

public class GlobalLimitDefine {
	//主题长度
	public static int TOPIC_LENGTH = 15;

	//用户名长度
	public static int REGISTER_USERNAME_LENGTH = 3;
}
