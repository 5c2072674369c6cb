/*
 * Gson target for the user lookup answer, with the same result, msg and content shape as
 * RegEmailBean. content holds nickname, mail and phone, and each one is null when the answer
 * leaves it out.
 */
package com.meldarel.thirtys.entry;

/**
 * getUserbyToken 的返回
 */
public class UserInfoBean {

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
		private String nickname;
		private String mail;
		private String phone;

		public String getNickname() {
			return nickname;
		}

		public String getMail() {
			return mail;
		}

		public String getPhone() {
			return phone;
		}
	}
}
