package com.fenrenor.common_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * The app's settings in SharedPreferences. The login keys are the field names of the forum's
 * login answer, so the login stores that answer under the same names.
 */
public class ConfigureService {
	public static final String[] LOGIN_KEYS = {"username", "uid", "securityKey", "imOpenId",
			"imSecretToken", "imAppKey", "imDomain", "notifierId", "notifierName"};
	private static final String IM_REGISTER = "imRegister";
	private static final String PRE_NOTIFIER = "preNotifierId";
	private SharedPreferences msp;

	public ConfigureService(Context context) {
		msp = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
	}

	public String getConfigure(String key) {
		return msp.getString(key, null);
	}

	public void setConfigure(String key, String value) {
		msp.edit().putString(key, value).commit();
	}

	private long getLong(String key, long def) {
		try {
			return Long.parseLong(getConfigure(key));
		} catch (Exception e) {
			return def;
		}
	}

	public String getWebsiteURL() {
		return GlobalConfigure.getInstance().getWebSite();
	}

	public Typeface getFont() {
		return Typeface.DEFAULT;
	}

	public String getLoginUser() {
		return getConfigure("username");
	}

	public int getLoginUserID() {
		return (int) getLong("uid", 0);
	}

	public void clearLogin() {
		SharedPreferences.Editor e = msp.edit();
		for (String key : LOGIN_KEYS) {
			e.remove(key);
		}
		e.remove(IM_REGISTER).commit();
	}

	public String getSecurityKey() {
		return getConfigure("securityKey");
	}

	public String getIMOpenId() {
		return getConfigure("imOpenId");
	}

	public boolean getIsRegisterIM() {
		return msp.getBoolean(IM_REGISTER, false);
	}

	public void setIsRegisterIM(boolean register) {
		msp.edit().putBoolean(IM_REGISTER, register).commit();
	}

	public String getIMSecretToken() {
		return getConfigure("imSecretToken");
	}

	public String getIMAppKey() {
		return getConfigure("imAppKey");
	}

	public String getIMDomain() {
		return getConfigure("imDomain");
	}

	public long getNotifierID() {
		return getLong("notifierId", -1);
	}

	public String getNotifierName() {
		return getConfigure("notifierName");
	}

	public long getPreNotifierID() {
		return getLong(PRE_NOTIFIER, -1);
	}

	public void setPreNotifierID(long id) {
		setConfigure(PRE_NOTIFIER, "" + id);
	}
}
