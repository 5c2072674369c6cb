/*
 * Screen for sending feedback text to a fixed server address. Tapping the right navigation item
 * posts through BaseRequest with this activity as the listener, which supplies the body from
 * setParams and the headers from setHeader. The reply arrives in success or failed. The server's
 * message is shown as a toast, and the screen closes only when the parsed result code is 0.
 */
package com.meldarel.thirtys.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldarel.thirtys.BaseActivity;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.RegEmailBean;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.ClientInfoConfig;
import com.meldarel.thirtys.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, BaseRequest.PostResponseListener {

	private EditText email_edit1;
	private TextView navigate_title;
	private TextView navigate_right_tv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.navigate_back_lay).setOnClickListener(this);
		findViewById(R.id.navigate_right_lay).setOnClickListener(this);
		navigate_title = (TextView) findViewById(R.id.navigate_title);
		navigate_right_tv = (TextView) findViewById(R.id.navigate_right_tv);
		email_edit1 = (EditText) findViewById(R.id.email_edit1);
		navigate_title.setText("意见反馈");
		navigate_right_tv.setText("发送");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_back_lay:
			finish();
			break;
		case R.id.navigate_right_lay:
			// The activity itself is the listener, supplying parameters, headers and result
			// callbacks for this request.
			BaseRequest.post(request, "http://203.0.113.10/tf30/application.php?fun=feedback", this);
			break;
		default:
			break;
		}
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Text is read at send time; empty input is sent as an empty content value.
		params.put("content", "" + email_edit1.getText().toString());// 反馈内容
		return params;
	}

	@Override
	public Map<String, String> setHeader() {
		// Stays null when no user token is stored; otherwise a single-entry map carries the token
		// header.
		Map<String, String> header = null;
		if (!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserToken())) {
			header = new HashMap<String, String>();
			header.put("X-Openservice-User-Token", "" + ClientInfoConfig.getInstance(getBaseContext()).getUserToken());
		}
		return header;
	}

	@Override
	public void success(String result) {
		Gson gson = new Gson();
		RegEmailBean rb = null;
		try {
			rb = gson.fromJson(result, RegEmailBean.class);// 解析json
			// Result 0 closes the screen; any other code keeps it open, and both paths toast the
			// server message.
			if (rb.getResult() == 0) {
				ToastUtils.show(getBaseContext(), "" + rb.getMsg());
				finish();
			} else {
				ToastUtils.show(getBaseContext(), "" + rb.getMsg());
			}
		} catch (Exception e) {
			ToastUtils.show(getBaseContext(), "" + e.getMessage());
		}
	}

	@Override
	public void failed(String error) {
		ToastUtils.show(getBaseContext(), "" + error);
	}
}
