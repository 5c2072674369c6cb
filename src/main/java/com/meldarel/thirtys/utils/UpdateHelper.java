/*
 * Asks the server for the latest version and decides whether an upgrade is needed. The expected
 * order is: construct, optionally setCallBack, doCheckUpdate, then after onSuccess call
 * getUpgradeType and show one of the dialogs. success stores the parsed version fields. Every
 * failure path goes through failed, which shows a toast only for a manual check and then calls
 * onFailed.
 */
package com.meldarel.thirtys.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.net.BaseRequest;

import java.util.Map;

/**
 * 检查更新：向服务器取最新版本，与本应用的 versionCode 比较
 */
public class UpdateHelper implements BaseRequest.PostResponseListener {

	public static final int UPGRADE_NONE = 0;
	public static final int UPGRADE_FORCE = 1;
	public static final int UPGRADE_NOT_FORCE = 2;

	public interface OnCallBack {
		void onSuccess();

		void onFailed();
	}

	private Activity mActivity;
	// 用户手动检查时，检查失败也提示
	private boolean isManual;
	private RequestQueue mQueue;
	private OnCallBack mCallBack;

	/**
	 * Filled only by a successful answer. Until then versionCode is 0, so getUpgradeType reports
	 * UPGRADE_NONE for any installed code of 0 or more.
	 */
	private int versionCode;
	private String versionName;
	private String address;
	private boolean force;

	public UpdateHelper(Activity activity, boolean isManual, RequestQueue queue) {
		mActivity = activity;
		this.isManual = isManual;
		mQueue = queue;
	}

	public void setCallBack(OnCallBack callBack) {
		mCallBack = callBack;
	}

	public void doCheckUpdate() {
		BaseRequest.post(mQueue, "http://203.0.113.10/tf30/application.php?fun=version", this);
	}

	/**
	 * Example: a server code of 12 with 11 installed gives UPGRADE_FORCE when force was 1, and
	 * UPGRADE_NOT_FORCE otherwise. A server code of 11 with 11 installed gives UPGRADE_NONE, and
	 * so does a failed package lookup.
	 */
	public int getUpgradeType() {
		try {
			int current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
			if (versionCode <= current) {
				return UPGRADE_NONE;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return UPGRADE_NONE;
		}
		return force ? UPGRADE_FORCE : UPGRADE_NOT_FORCE;
	}

	public void showForceUpgradeDialog() {
		showDialog(R.string.exit_app, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// finishAffinity closes this activity and those below it in the same task, so
				// declining a forced upgrade leaves the app.
				mActivity.finishAffinity();
			}
		});
	}

	/**
	 * With no negative listener the dialog is cancelable, and the negative button only dismisses
	 * it.
	 */
	public void showNonUpgradeDialog() {
		showDialog(R.string.upgrade_next, null);
	}

	private void showDialog(int negativeText, DialogInterface.OnClickListener negative) {
		// Back dismisses the dialog only when no negative action is given. The positive button
		// opens address with any app that handles ACTION_VIEW.
		new AlertDialog.Builder(mActivity)
				.setMessage("发现新版本 " + versionName)
				.setCancelable(negative == null)
				.setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
					}
				})
				.setNegativeButton(negativeText, negative)
				.show();
	}

	@Override
	public Map<String, String> setParams() {
		return null;
	}

	@Override
	public Map<String, String> setHeader() {
		return null;
	}

	@Override
	public void success(String result) {
		try {
			JsonObject json = JsonParser.parseString(result).getAsJsonObject();
			// A non-zero result goes to failed with the server's msg and skips onSuccess.
			if (json.get("result").getAsInt() != 0) {
				failed(json.get("msg").getAsString());
				return;
			}
			JsonObject content = json.getAsJsonObject("content");
			// A missing key or a wrong type throws and is routed to failed. Any fields already
			// assigned by then keep their new values.
			versionCode = content.get("versionCode").getAsInt();
			versionName = content.get("versionName").getAsString();
			address = content.get("address").getAsString();
			force = content.get("force").getAsInt() == 1;
		} catch (Exception e) {
			failed(e.getMessage());
			return;
		}
		if (mCallBack != null) {
			mCallBack.onSuccess();
		}
	}

	@Override
	public void failed(String message) {
		// Background checks fail silently; only a manual check shows the reason.
		if (isManual) {
			ToastUtils.show(mActivity, "检查更新失败：" + message);
		}
		if (mCallBack != null) {
			mCallBack.onFailed();
		}
	}
}
