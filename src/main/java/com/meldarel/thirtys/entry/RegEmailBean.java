/*
 * Gson target for login and registration answers; fields are filled by reflection and read through
 * getters. content, and so the token, is null when the answer carries none.
 */
package com.meldarel.thirtys.entry;

/**
 * 登录、注册等接口的返回：result 为 0 时成功，content 中带 token
 */
public class RegEmailBean {

	private int result;
	private String msg;
	private Content content;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public Content getContent() {
		return content;
	}

	public static class Content {
		private String token;

		public String getToken() {
			return token;
		}
	}
}
