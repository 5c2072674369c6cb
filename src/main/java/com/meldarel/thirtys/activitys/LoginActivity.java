/*
 * Shows a login screen with an account field and a password field, each with its own clear icon,
 * and a login button that stays disabled until both fields hold text. Pressing login posts to the
 * server with this activity as the response listener, and setParams supplies the account, the
 * password and an account type chosen by whether the account passes the email or the mobile check.
 * A reply whose result is 0 stores the returned token through ClientInfoConfig, then either opens
 * the home screen or just closes, depending on the loginType extra given to getIntent. The other
 * buttons open help, registration or the home screen.
 */
package com.meldarel.thirtys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.RegEmailBean;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.ClientInfoConfig;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends RegisterBaseActivity implements View.OnClickListener ,BaseRequest.PostResponseListener{

    /**
     * Read once in onCreate. The value 1 makes a successful login open HomeActivity and call
     * finishAll; any other value simply finishes back to the caller.
     */
    private int loginType;

    private static final String LoginType = "loginType";

    private TextView login_forget_tv ,reset_psd_btn,login_email_tv;
    private EditText email_edit1,email_edit2;
    private ImageView reset_right_iv1,reset_right_iv2;

    /**
     * Callers should start this activity through this method, because onCreate reads the extra via
     * getExtras() with no null check, and an intent without extras would throw there.
     */
    public static Intent getIntent(Activity activity, int loginType){
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginType,loginType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginType = getIntent().getExtras().getInt(LoginType);

        initView();
    }


    private void initView() {
        reset_right_iv1 = (ImageView) findViewById(R.id.reset_right_iv1);
        reset_right_iv1.setOnClickListener(this);

        reset_right_iv2 = (ImageView) findViewById(R.id.reset_right_iv2);
        reset_right_iv2.setOnClickListener(this);

        email_edit1 = (EditText) findViewById(R.id.login_user_edit);
        // Both watchers call isOk with the current text of both fields, so editing either field
        // re-evaluates the login button against both of them.
        email_edit1.addTextChangedListener(userWatcher);

        email_edit2 = (EditText) findViewById(R.id.login_psd_edit);
        email_edit2.addTextChangedListener(psdWatcher);


        login_forget_tv = (TextView) findViewById(R.id.login_forget_tv);
        login_forget_tv.setOnClickListener(this);

        login_email_tv = (TextView) findViewById(R.id.login_email_tv);
        login_email_tv.setOnClickListener(this);

        reset_psd_btn = (TextView) findViewById(R.id.login_btn);
        reset_psd_btn.setOnClickListener(this);

        findViewById(R.id.login_back_btn).setOnClickListener(this);
        findViewById(R.id.login_rigister_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reset_right_iv1:
                email_edit1.setText("");
                break;
            case R.id.reset_right_iv2:
                email_edit2.setText("");
                break;
            case R.id.login_btn:
                // This activity is passed as the listener, so the request fields come from
                // setParams and the reply arrives in success or failed below.
                BaseRequest.post(request,"http://203.0.113.10/tf30/user.php?fun=logon",this);
                break;
            case R.id.login_forget_tv:
                startActivity(new Intent(this,HelpActivity.class));
                break;
            case R.id.login_email_tv:
                // email 登录
                startActivity(RegisterActivity.getIntent(this,1));
                break;
            case R.id.login_back_btn:
                // 返回
                startActivity(new Intent(this, HomeActivity.class));
                finishAll();
                break;
            case R.id.login_rigister_btn:
                // 注册
                startActivity(RegisterActivity.getIntent(this,1));
                break;
        }

    }

    private TextWatcher userWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows only while the field has text; TextUtils.isEmpty treats both
            // null and zero-length input as empty.
            if (TextUtils.isEmpty(s)){
                reset_right_iv1.setVisibility(View.GONE);
            }else{
                reset_right_iv1.setVisibility(View.VISIBLE);
            }
            isOk(email_edit1.getText().toString(),email_edit2.getText().toString());
        }
    };

    private TextWatcher psdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)){
                reset_right_iv2.setVisibility(View.GONE);
            }else{
                reset_right_iv2.setVisibility(View.VISIBLE);
            }
            isOk(email_edit1.getText().toString(),email_edit2.getText().toString());
        }
    };


    /**
     * Login is enabled only when both strings are non-empty. A single space counts as text, so
     * input of only whitespace still enables the button.
     */
    private void isOk(String txt1, String txt2){

        if (TextUtils.isEmpty(txt1) || TextUtils.isEmpty(txt2)){
            reset_psd_btn.setEnabled(false);
        }else{
            reset_psd_btn.setEnabled(true);
        }
    }

    @Override
    public Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        // Email is checked first, so input that both CommonUtils checks accept is sent as type 2.
        // When neither check accepts it, only a toast is shown: no type key is added, but account
        // and passwd are still put and the map is returned.
        if (CommonUtils.checkEmail(""+email_edit1.getText().toString())){
            params.put("type","2");
        }else if (CommonUtils.isMobileNumber(""+email_edit1.getText().toString())){
            params.put("type","1");
        }else{
            ToastUtils.show(getBaseContext(),"您输入的账号格式有误");
        }

        params.put("account", ""+email_edit1.getText().toString());
        params.put("passwd", ""+email_edit2.getText().toString());
        return params;
    }

    @Override
    public Map<String, String> setHeader() {
        return null;
    }

    @Override
    public void success(String result) {
        Gson gson=new Gson();
        try {
            // A Gson parse error, or a reply that has no content object when getToken is reached,
            // throws and ends in the catch below, which toasts the exception message.
            RegEmailBean regEmailBean = gson.fromJson(result, RegEmailBean.class);
            if (regEmailBean.getResult() == 0){

                ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg());

                // A null token is saved as the four-letter text null, because it is concatenated
                // to an empty string.
                ClientInfoConfig.getInstance(getBaseContext()).setUserToken(""+regEmailBean.getContent().getToken());

                if (loginType==1){
                    startActivity(new Intent(LoginActivity.this,HomeActivity.class));
                    finishAll();
                }else{
                    finish();
                }
            }else{
                ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg() );
            }
        } catch (Exception e) {
            ToastUtils.show(getBaseContext(),""+ e.getMessage());
        }
    }

    @Override
    public void failed(String message) {
        // Failures only show the message; both fields keep their contents for another attempt.
        ToastUtils.show(getBaseContext(),""+ message);
    }
}
