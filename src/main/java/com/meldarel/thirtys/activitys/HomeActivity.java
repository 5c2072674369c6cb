/*
 * Home screen that lists videos from the server and fetches a playable address on request.
 * onCreate wires the title bar, binds a VideoPlayAdapter to a list backed by videoList, and posts
 * the list request with this activity as listener. On success the parsed items are appended and
 * the adapter is refreshed. getVideoPath posts a contentId and passes the returned url, or a
 * failure, back to the adapter. onStart and onStop are forwarded to the adapter.
 */
package com.meldarel.thirtys.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldarel.thirtys.BaseActivity;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.adapters.VideoPlayAdapter;
import com.meldarel.thirtys.entry.VideoPlayBean;
import com.meldarel.thirtys.entry.VideoPlayItem;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：视频列表，点击播放时向服务器取视频地址
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, BaseRequest.PostResponseListener {

	/**
	 * Backing list shared with the adapter. It is only ever appended to, so a second successful
	 * list response adds its items after the first.
	 */
	private List<VideoPlayItem> videoList = new ArrayList<VideoPlayItem>();
	private VideoPlayAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		findViewById(R.id.navigate_back_lay).setVisibility(View.GONE);
		findViewById(R.id.navigate_right_lay).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText("首页");
		((TextView) findViewById(R.id.navigate_right_tv)).setText("设置");
		adapter = new VideoPlayAdapter(this, videoList, mImageLoader);
		((ListView) findViewById(R.id.listview_reviewed)).setAdapter(adapter);
		BaseRequest.post(request, "http://203.0.113.10/tf30/video.php?fun=list", this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		adapter.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		adapter.onStop();
	}

	/**
	 * Each call posts its own request. The adapter gets setVideoPath when result is 0, and
	 * setFailVideoPath on the error path and on any other answer.
	 */
	public void getVideoPath(final String contentId) {
		BaseRequest.post(request, "http://203.0.113.10/tf30/video.php?fun=path", new BaseRequest.PostResponseListener() {
			@Override
			public Map<String, String> setParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("contentId", contentId);
				return params;
			}

			@Override
			public Map<String, String> setHeader() {
				return null;
			}

			@Override
			public void success(String result) {
				try {
					JsonObject json = JsonParser.parseString(result).getAsJsonObject();
					// A missing result, content, url or msg key makes get return null and throws.
					// That lands in the catch, which still ends in setFailVideoPath.
					if (json.get("result").getAsInt() == 0) {
						adapter.setVideoPath(json.getAsJsonObject("content").get("url").getAsString());
						return;
					}
					// The "" + prefix turns a null message into the text "null" instead of passing
					// null to the toast.
					ToastUtils.show(getBaseContext(), "" + json.get("msg").getAsString());
				} catch (Exception e) {
					ToastUtils.show(getBaseContext(), "" + e.getMessage());
				}
				adapter.setFailVideoPath();
			}

			@Override
			public void failed(String message) {
				ToastUtils.show(getBaseContext(), "" + message);
				adapter.setFailVideoPath();
			}
		});
	}

	@Override
	public Map<String, String> setParams() {
		// The list request sends no form fields and uses default headers.
		return null;
	}

	@Override
	public Map<String, String> setHeader() {
		return null;
	}

	@Override
	public void success(String result) {
		try {
			VideoPlayBean bean = new Gson().fromJson(result, VideoPlayBean.class);
			// resultList stays null when the answer has no such key, and then nothing is added.
			if (bean.getResultList() != null) {
				videoList.addAll(bean.getResultList());
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Malformed JSON lands here, and the list stays as it was.
			ToastUtils.show(getBaseContext(), "" + e.getMessage());
		}
	}

	@Override
	public void failed(String message) {
		ToastUtils.show(getBaseContext(), "" + message);
	}
}
