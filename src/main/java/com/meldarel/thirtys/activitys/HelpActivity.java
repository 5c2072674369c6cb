/*
 * Shows the help page bundled in the app's assets inside a WebView, under a title bar whose back
 * area closes the screen.
 */
package com.meldarel.thirtys.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldarel.thirtys.BaseActivity;
import com.meldarel.thirtys.R;

/**
 * 常见问题：显示随应用发布的帮助页
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		findViewById(R.id.navigate_back_lay).setOnClickListener(this);
		((TextView) findViewById(R.id.navigate_title)).setText("常见问题");
		((WebView) findViewById(R.id.webview)).loadUrl("file:///android_asset/help.html");
	}

	/**
	 * Only the back area is given this listener, so any click that reaches here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
