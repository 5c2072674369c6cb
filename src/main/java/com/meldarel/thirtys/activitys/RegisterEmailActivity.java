/*
 * First registration step. The user types an email, and a valid one is passed on to
 * RegisterEmailActivity1 together with the incoming register type. A text watcher keeps the clear
 * icon and the submit button in step with whether the field is empty. The clear icon empties the
 * field, which runs the watcher again.
 */
package com.meldarel.thirtys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldarel.thirtys.R;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;

/**
 * 注册之邮箱：第一步填写邮箱
 */
public class RegisterEmailActivity extends RegisterBaseActivity implements View.OnClickListener {

    private static final String RegisterType = "registerType";

    private int registerType;
    private EditText email_edit;
    private ImageView reset_right_iv1;
    private Button email_submit_btn;

    /**
     * Start this screen with this intent. onCreate reads the type from the extras, and getExtras
     * returns null for an intent that has none.
     */
    public static Intent getIntent(Activity activity, int type) {
        Intent intent = new Intent(activity, RegisterEmailActivity.class);
        intent.putExtra(RegisterType, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        registerType = getIntent().getExtras().getInt(RegisterType);

        findViewById(R.id.register_back_lay).setOnClickListener(this);
        reset_right_iv1 = (ImageView) findViewById(R.id.reset_right_iv1);
        reset_right_iv1.setOnClickListener(this);
        email_edit = (EditText) findViewById(R.id.email_edit);
        email_edit.addTextChangedListener(textWatcher1);
        email_submit_btn = (Button) findViewById(R.id.email_submit_btn);
        email_submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_back_lay:
                finish();
                break;
            case R.id.reset_right_iv1:
                // Clearing fires afterTextChanged, which hides this icon and disables submit.
                email_edit.setText("");
                break;
            case R.id.email_submit_btn:
                String email = email_edit.getText().toString();
                // checkEmail also rejects null. For example "x@y" fails because a dot part must
                // follow the domain, and a toast then asks the user to check the format.
                if (CommonUtils.checkEmail(email)) {
                    startActivity(RegisterEmailActivity1.getIntent(this, registerType, email));
                } else {
                    ToastUtils.show(getBaseContext(), "请检查邮箱格式是否正确");
                }
                break;
        }
    }

    /**
     * Instance initializers run before onCreate, so this watcher already exists when onCreate
     * attaches it, even though it is declared below.
     */
    private TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only emptiness is checked here; the format is checked at submit. Until the first
            // edit, the icon and the button keep whatever state the layout gives them.
            if (TextUtils.isEmpty(editable)) {
                reset_right_iv1.setVisibility(View.GONE);
                email_submit_btn.setEnabled(false);
            } else {
                reset_right_iv1.setVisibility(View.VISIBLE);
                email_submit_btn.setEnabled(true);
            }
        }
    };
}
