/*
 * Entry screen with three choices. Login and register open their screens with type 1 and keep this
 * screen on the stack. Browsing opens the home screen and finishes this one, so back does not
 * return here.
 */
package com.meldarel.thirtys.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldarel.thirtys.R;

/**
 * 启动页：登录、注册、随便看看
 */
public class LaunchActivity extends RegisterBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As a RegisterBaseActivity this screen joins the shared list, so finishAll also closes
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		findViewById(R.id.launch_login_tv).setOnClickListener(this);
		findViewById(R.id.launch_register_tv).setOnClickListener(this);
		findViewById(R.id.launch_gohome_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.launch_login_tv:
			startActivity(LoginActivity.getIntent(this, 1));
			break;
		case R.id.launch_register_tv:
			startActivity(RegisterActivity.getIntent(this, 1));
			break;
		case R.id.launch_gohome_tv:
			startActivity(new Intent(this, HomeActivity.class));
			finish();
			break;
		}
	}
}
