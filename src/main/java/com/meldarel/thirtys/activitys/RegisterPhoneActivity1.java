/*
 * Second registration step: it takes the account number and type passed in through getIntent,
 * collects an optional nickname plus a password typed twice, and posts them to the reg endpoint.
 * The activity is both its own click handler and its own BaseRequest listener, so submit passes
 * this to BaseRequest.post, setParams supplies the form fields, and success or failed report the
 * outcome. Text watchers show each field's clear icon only while that field holds text. A
 * successful reply stores the returned token before HomeActivity opens.
 */
package com.meldarel.thirtys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.RegEmailBean;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.ClientInfoConfig;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第二步设置密码页面
 */
public class RegisterPhoneActivity1 extends RegisterBaseActivity implements
		View.OnClickListener ,BaseRequest.PostResponseListener{
	private Button email_submit_btn;
	EditText email_edit, email_user_edit, email_psd_edit, email_enpsd_edit,
			email_edit2;
	private ImageView reset_right_iv1;
	private Button reset_right_iv2;
	private ImageView reset_right_iv3;
	private ImageView reset_right_iv4;
	private ImageView reset_right_iv5;
	/**
	 * Extra keys shared by getIntent and onCreate; both sides must use the same constants, or
	 * onCreate reads 0 and null.
	 */
	private static final String RegisterType="registerType";
	private static final String RegisterNum="registernum";
	private int registerType;
	private  String registerNum;

	/**
	 * Builds the launch Intent for this screen. Start the screen through here, because onCreate
	 * calls getExtras() without a null check and getExtras returns null when no extras were put.
	 */
	public static Intent getIntent(Activity activity,int registerType,String registerNum){
		Intent intent=new Intent(activity, RegisterPhoneActivity1.class);
		intent.putExtra(RegisterType, registerType);
		intent.putExtra(RegisterNum, registerNum);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone1);
		// A missing key yields 0 for the type and null for the number, and setParams would then
		// send the number as the text null.
		registerType=getIntent().getExtras().getInt(RegisterType);
		registerNum=getIntent().getExtras().getString(RegisterNum);
		initView();
	}

	/**
	 * Wires the nickname, password and confirm fields, their clear icons and the submit button;
	 * each watcher drives only its matching icon.
	 */
	private void initView() {
		findViewById(R.id.register_back_lay).setOnClickListener(this);

		email_user_edit = (EditText) findViewById(R.id.email_user_edit);
		email_user_edit.addTextChangedListener(textWatcherUser);
		reset_right_iv3 = (ImageView) findViewById(R.id.reset_right_iv3);
		reset_right_iv3.setOnClickListener(this);
		email_psd_edit = (EditText) findViewById(R.id.email_psd_edit);
		email_psd_edit.addTextChangedListener(textWatcherPsd);
		reset_right_iv4 = (ImageView) findViewById(R.id.reset_right_iv4);
		reset_right_iv4.setOnClickListener(this);
		email_enpsd_edit = (EditText) findViewById(R.id.email_enpsd_edit);
		email_enpsd_edit.addTextChangedListener(textWatcherEnpsd);
		reset_right_iv5 = (ImageView) findViewById(R.id.reset_right_iv5);
		reset_right_iv5.setOnClickListener(this);
		email_submit_btn = (Button) findViewById(R.id.email_submit_btn);
		email_submit_btn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Tapping a clear icon empties its field, which fires that field's watcher and hides the icon
	 * again; the submit button runs the password checks before any request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back_lay:
			finish();
			break;
		case R.id.reset_right_iv1:
			email_edit.setText("");
			break;
		case R.id.reset_right_iv2:
			if(CommonUtils.isMobileNumber(email_edit.getText().toString())){
				reset_right_iv1.setVisibility(View.GONE);
				BaseRequest.post(request,"http://203.0.113.10/tf30/user.php?fun=sendcode", new BaseRequest.PostResponseListener() {

					@Override
					public void success(String response) {
						Gson gson=new Gson();
						try {
							RegEmailBean reb=gson.fromJson(response,RegEmailBean.class);
							if(reb.getResult()==0){
								myCount.start();
							}else{
								ToastUtils.show(getBaseContext(),""+reb.getMsg());
							}
						}catch (Exception e){
							ToastUtils.show(getBaseContext(),""+e.getMessage());
						}
					}

					@Override
					public void failed(String error) {

					}

					@Override
					public Map<String, String> setParams() {
						Map<String,String> params=new HashMap<String,String>();
						params.put("phone",""+email_edit.getText().toString());
						return params;
					}

					@Override
					public Map<String, String> setHeader() {
						return null;
					}
				});
			}else{
				ToastUtils.show(getBaseContext(),"请检查手机号格式是否正确");
			}
			break;
		case R.id.reset_right_iv3:
			email_user_edit.setText("");
			break;
		case R.id.reset_right_iv4:
			email_psd_edit.setText("");
			break;
		case R.id.reset_right_iv5:
			email_enpsd_edit.setText("");
			break;
		case R.id.email_submit_btn:
			submit();
			break;
		case R.id.email_gohome_btn:
			startActivity(new Intent(this,HomeActivity.class));
			finishAll();
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty password, empty confirmation, then
	 * exact string equality, so entering abc and abd shows the mismatch toast and sends nothing.
	 * The nickname is not checked because setParams leaves it out when blank.
	 */
	private void submit(){
		if(TextUtils.isEmpty(email_psd_edit.getText().toString())){
			ToastUtils.show(getBaseContext(),"请输入密码！");
		}else if(TextUtils.isEmpty(email_enpsd_edit.getText().toString())){
			ToastUtils.show(getBaseContext(),"请输入确认密码！");
		}else if(!email_enpsd_edit.getText().toString().equals(email_psd_edit.getText().toString())){
			ToastUtils.show(getBaseContext(),"两次密码输入不一致！");
		}else{
			// Passing this makes the activity's own setParams, setHeader, success and failed the
			// callbacks for the registration request.
			BaseRequest.post(request,"http://203.0.113.10/tf30/user.php?fun=reg",this);
		}
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			reset_right_iv2.setEnabled(true);
			reset_right_iv2.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			reset_right_iv2.setEnabled(false);
			// Integer division turns the remaining milliseconds into whole seconds, so 59400 ms
			// left shows 59 in front of the label.
			reset_right_iv2.setText(millisUntilFinished / 1000 + "获取验证码");
		}
	}
	
	/**
	 * Sixty seconds counted in one-second steps; the timer is created with the activity, so it
	 * exists before any code request can start it.
	 */
	private MyCount myCount = new MyCount(60000, 1000);

	private TextWatcher phoneWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence str, int start, int count,
				int after) {
		}

		// The code button is enabled only for text that CommonUtils.isMobileNumber accepts; an
		// empty field just hides the clear icon and leaves the button as it was.
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				reset_right_iv1.setVisibility(View.GONE);
			} else {
				reset_right_iv1.setVisibility(View.VISIBLE);
				if(CommonUtils.isMobileNumber(s.toString())){
					reset_right_iv2.setEnabled(true);
					reset_right_iv2.setText("验证码");
				}else{
					reset_right_iv2.setEnabled(false);
				}
			}
		}
	};

	private TextWatcher codeWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence str, int start, int count,
				int after) {
		}

		// A code accepted by CommonUtils.isMobileCode unlocks the nickname, password, confirm and
		// submit controls and marks the code button as verified. Any other non-empty text locks
		// them again, and an empty field changes nothing.
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s)) {
				if(CommonUtils.isMobileCode(s.toString())){
					email_user_edit.setEnabled(true);
					email_psd_edit.setEnabled(true);
					email_enpsd_edit.setEnabled(true);
					email_submit_btn.setEnabled(true);
					reset_right_iv2.setText("已认证");
					reset_right_iv2.setEnabled(false);
				}else{
					email_user_edit.setEnabled(false);
					email_psd_edit.setEnabled(false);
					email_enpsd_edit.setEnabled(false);
					email_submit_btn.setEnabled(false);
				}
			} 
		}
	};

	private TextWatcher textWatcherUser = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence str, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				reset_right_iv3.setVisibility(View.GONE);
			} else {
				reset_right_iv3.setVisibility(View.VISIBLE);
			}
		}
	};

	private TextWatcher textWatcherPsd = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence str, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				reset_right_iv4.setVisibility(View.GONE);
			} else {
				reset_right_iv4.setVisibility(View.VISIBLE);
			}
		}
	};

	private TextWatcher textWatcherEnpsd = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence str, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {

			if (TextUtils.isEmpty(s)) {
				reset_right_iv5.setVisibility(View.GONE);
			} else {
				reset_right_iv5.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Form body for the reg request: type is always 1, nickname is added only when typed, and
	 * account and passwd go through string concatenation, so a null value would be sent as the
	 * text null.
	 */
	@Override
	public Map<String, String> setParams() {
		Map<String,String> params=new HashMap<String,String>();
		params.put("type","1");
		if(!TextUtils.isEmpty(email_user_edit.getText().toString())){
			params.put("nickname",""+email_user_edit.getText().toString());
		}
		params.put("account",""+registerNum);
		params.put("passwd",""+email_psd_edit.getText().toString());
		return params;
	}

	@Override
	public Map<String, String> setHeader() {
		return null;
	}

	/**
	 * Only result 0 counts as success: the server message is shown, the token is saved through
	 * ClientInfoConfig where the profile screens' setHeader reads it, then HomeActivity opens and
	 * finishAll runs. An unparsable reply, or a null bean or content, throws inside the try, and
	 * its message is shown instead.
	 */
	@Override
	public void success(String response) {
		Gson gson=new Gson();
		try {
			RegEmailBean reb=gson.fromJson(response,RegEmailBean.class);
			if(reb.getResult()==0){
				ToastUtils.show(getBaseContext(),""+reb.getMsg());
				ClientInfoConfig.getInstance(getBaseContext()).setUserToken(""+reb.getContent().getToken());
				startActivity(new Intent(this,HomeActivity.class));
				finishAll();
			}else{
				ToastUtils.show(getBaseContext(),""+reb.getMsg());
			}

		}catch (Exception e){
			ToastUtils.show(getBaseContext(),""+e.getMessage());
		}
	}

	/**
	 * A network failure only shows the error text; the form keeps its contents, so the user can
	 * submit again.
	 */
	@Override
	public void failed(String error) {
		ToastUtils.show(getBaseContext(),""+error);
	}
}
