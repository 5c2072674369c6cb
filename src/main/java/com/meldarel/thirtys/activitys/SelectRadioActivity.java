/*
 * Lets the user pick one of three text sizes, stored through ClientInfoConfig as 0, 1 or 2.
 * onCreate checks the radio that matches the stored value, and only after that does it register
 * the change listener, which saves the new choice and closes the screen.
 */
package com.meldarel.thirtys.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldarel.thirtys.BaseActivity;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.utils.ClientInfoConfig;

public class SelectRadioActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView navigate_title;
	private TextView navigate_right_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		findViewById(R.id.navigate_back_lay).setOnClickListener(
				this);
		navigate_title = (TextView) findViewById(R.id.navigate_title);
		navigate_right_tv = (TextView) findViewById(R.id.navigate_right_tv);
		navigate_right_tv.setOnClickListener(this);
		navigate_title.setText("选择字体大小");
		final RadioGroup m_RadioGroup = (RadioGroup) findViewById(R.id.rp);
		final RadioButton m_Radio1 = (RadioButton) findViewById(R.id.small);
		final RadioButton m_Radio2 = (RadioButton) findViewById(R.id.middle);
		final RadioButton m_Radio3 = (RadioButton) findViewById(R.id.big);
		m_RadioGroup.check(m_Radio1.getId()); // 默认选中第一个
		// A stored value other than 0, 1 or 2 leaves the first radio checked by the line above.
		if (ClientInfoConfig.getInstance(getBaseContext())
				.getUserTxtSize() == 0) {
			m_Radio1.setChecked(true);
		} else if (ClientInfoConfig.getInstance(getBaseContext())
				.getUserTxtSize() == 1) {
			m_Radio2.setChecked(true);
		} else if (ClientInfoConfig.getInstance(getBaseContext())
				.getUserTxtSize() == 2) {
			m_Radio3.setChecked(true);
		}
		// Radiobutton选中变化事件
		m_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This listener is registered only after the initial checks, so restoring the
				// saved size neither saves it again nor finishes the screen. Tapping the radio
				// that is already checked raises no change event, so it does nothing.
				if (checkedId == m_Radio1.getId()) {
					ClientInfoConfig.getInstance(getBaseContext())
							.setUserTxtSize(0);
					finish();
				} else if (checkedId == m_Radio2.getId()) {
					ClientInfoConfig.getInstance(getBaseContext())
							.setUserTxtSize(1);
					finish();
				} else if (checkedId == m_Radio3.getId()) {
					ClientInfoConfig.getInstance(getBaseContext())
							.setUserTxtSize(2);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_back_lay:
			finish();
			break;
		default:
			break;
		}
	}
}
