/*
 * Reads and writes the user's token, nickname, email, phone and text size in one private
 * SharedPreferences file. Each getInstance call returns a new wrapper, but every wrapper opens the
 * same "client_info" file, so a value set through one is seen by the others.
 */
package com.meldarel.thirtys.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息（token、昵称、邮箱、手机、字体大小）保存在 SharedPreferences 中
 */
public class ClientInfoConfig {

	private static final String PREFS = "client_info";
	private static final String TOKEN = "token";
	private static final String NICK = "nick";
	private static final String EMAIL = "email";
	private static final String PHONE = "phone";
	private static final String TXT_SIZE = "txtSize";

	private SharedPreferences mPreferences;

	private ClientInfoConfig(Context context) {
		mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static ClientInfoConfig getInstance(Context context) {
		return new ClientInfoConfig(context);
	}

	/**
	 * Returns an empty string, not null, when nothing was stored; the other string getters do the
	 * same.
	 */
	public String getUserToken() {
		return mPreferences.getString(TOKEN, "");
	}

	public void setUserToken(String token) {
		// commit writes synchronously on the calling thread and returns whether it worked; that
		// result is ignored here and in the other setters.
		mPreferences.edit().putString(TOKEN, token).commit();
	}

	public String getUserNick() {
		return mPreferences.getString(NICK, "");
	}

	public void setUserNick(String nick) {
		mPreferences.edit().putString(NICK, nick).commit();
	}

	public String getUserEmail() {
		return mPreferences.getString(EMAIL, "");
	}

	public void setUserEmail(String email) {
		mPreferences.edit().putString(EMAIL, email).commit();
	}

	public String getUserPhone() {
		return mPreferences.getString(PHONE, "");
	}

	public void setUserPhone(String phone) {
		mPreferences.edit().putString(PHONE, phone).commit();
	}

	// 0 小，1 中，2 大
	public int getUserTxtSize() {
		// Defaults to 0 when nothing was stored, so a fresh install gets the small size.
		return mPreferences.getInt(TXT_SIZE, 0);
	}

	public void setUserTxtSize(int size) {
		mPreferences.edit().putInt(TXT_SIZE, size).commit();
	}
}
