package com.fenrenor.net_utils;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum's answer: {"code":"0", ...} on success, else a code and "msg".
 */
public class ResponseResult
{
	public boolean isOK;
	public String errMsg;
	public JSONObject data;

	public ResponseResult read(String json) throws JSONException
	{
		data = new JSONObject(json);
		isOK = "0".equals(data.getString("code"));
		errMsg = data.optString("msg");
		return this;
	}

	/**
	 * Whether a request task message carries an answer the forum took.
	 */
	public static boolean ok(Message msg)
	{
		return msg.what == 1 && ((ResponseResult) msg.obj).isOK;
	}

	/**
	 * The text that tells of a failed request task message: the server's msg, the text in obj, or
	 * the string id in arg1.
	 */
	public static String failure(Context context, Message msg)
	{
		if (msg.what == 1)
			return ((ResponseResult) msg.obj).errMsg;
		return msg.obj instanceof String ? (String) msg.obj : context.getString(msg.arg1);
	}
}
