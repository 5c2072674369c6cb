/*
 * Lets a signed-in user change the nickname. The Save text in the title bar posts the typed name
 * to setNickname, with the user token sent as a header when one is stored. The activity acts as
 * its own BaseRequest listener. A result of 0 closes the screen, while any other result or a parse
 * failure is shown as a toast.
 */
package com.meldarel.thirtys.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ResetNickActivity extends BaseActivity implements View.OnClickListener,
		BaseRequest.PostResponseListener {

	private TextView navigate_title, navigate_right_tv;
	private ImageView reset_right_iv1;
	private EditText email_edit1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_nick);
		findViewById(R.id.navigate_back_lay).setOnClickListener(this);
		navigate_title = (TextView) findViewById(R.id.navigate_title);
		navigate_right_tv = (TextView) findViewById(R.id.navigate_right_tv);
		navigate_right_tv.setOnClickListener(this);
		// Here the right-hand title text is the save action, which onClick routes to checkEdit.
		navigate_title.setText("设置昵称");
		navigate_right_tv.setText("保存");
		initView();
	}

	private void initView() {
		reset_right_iv1 = (ImageView) findViewById(R.id.reset_right_iv1);
		reset_right_iv1.setOnClickListener(this);
		email_edit1 = (EditText) findViewById(R.id.email_edit1);
		email_edit1.addTextChangedListener(nickWatcher);
		// The current nickname appears only as a hint, so an untouched field is empty and
		// checkEdit refuses the save.
		if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserNick())){
			email_edit1.setHint(""+ClientInfoConfig.getInstance(getBaseContext()).getUserNick());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_back_lay:
			finish();
			break;
		case R.id.navigate_right_tv:
			checkEdit();
			break;
		case R.id.reset_right_iv1:
			email_edit1.setText("");
			break;
		}
	}

	// 修改昵称
	private void checkEdit() {
		// Save is never disabled by the watcher, so this empty check is the only guard against
		// posting a blank nickname.
		if (TextUtils.isEmpty(email_edit1.getText().toString())) {
			ToastUtils.show(getBaseContext(),"昵称不能为空");
		} else {
			BaseRequest.post(request, "http://203.0.113.10/tf30/user.php?fun=setNickname", this);
		}
	}

	@Override
	public Map<String, String> setParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname",""+email_edit1.getText().toString());
		return params;
	}

	/**
	 * Returns null when no token is stored; otherwise returns one X-Openservice-User-Token entry
	 * built from the stored token.
	 */
	@Override
	public Map<String, String> setHeader() {
		Map<String,String> params=null;
		if(TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserToken())){
			return params;
		}
		params=new HashMap<String, String>();
		params.put("X-Openservice-User-Token",""+ClientInfoConfig.getInstance(getBaseContext()).getUserToken());
		return params;
	}

	/**
	 * On result 0 the message is shown and the screen closes; the nickname held by
	 * ClientInfoConfig is not updated here.
	 */
	@Override
	public void success(String response) {
		Gson gson=new Gson();
		try {
			RegEmailBean reb=gson.fromJson(response,RegEmailBean.class);
			if(reb.getResult()==0){
				ToastUtils.show(getBaseContext(),""+reb.getMsg());
				finish();
			}else{
				ToastUtils.show(getBaseContext(),""+reb.getMsg());
			}
		}catch (Exception e){
			ToastUtils.show(getBaseContext(),""+e.getMessage());
		}
	}

	@Override
	public void failed(String error) {
		ToastUtils.show(getBaseContext(),""+error);
	}

	private TextWatcher nickWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence str, int start, int count,
				int after) {
		}

		// Only toggles the clear icon; the Save action stays available whatever the field holds.
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				reset_right_iv1.setVisibility(View.GONE);
			} else {
				reset_right_iv1.setVisibility(View.VISIBLE);
			}
		}
	};

}
