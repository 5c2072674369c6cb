/*
 * Collects an optional nickname, a password and its confirmation for an account whose email
 * address arrived as an intent extra, along with the registerType. Each field's watcher toggles
 * the clear icon for that field. submit checks locally that both passwords are present and equal,
 * then posts the registration with this activity as the listener, which supplies the parameters
 * and receives the reply. A reply with result 0 moves on to SuccessActivity, passing registerType,
 * the constant 1 and the email. Any other reply, a parse error or a failure is only shown as a
 * toast.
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

import com.google.gson.Gson;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.RegEmailBean;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册之邮箱
 */

public class RegisterEmailActivity1 extends RegisterBaseActivity implements View.OnClickListener, BaseRequest.PostResponseListener{

    private static final String RegisterType = "registerType";
    private static final String RegisterEmail = "registerEmail";

    private ImageView reset_right_iv1 ,reset_right_iv2 ,reset_right_iv3 ,reset_right_iv4 ,reset_right_iv5;
    EditText email_edit,email_user_edit,email_psd_edit,email_enpsd_edit;
    Button email_btn;

    private int registerType;
    private String registerEmail;
    private Button email_submit_btn;

    /**
     * Both extras matter: onCreate reads getExtras() without a null check, and a missing email
     * reaches setParams as null.
     */
    public static Intent getIntent(Activity activity, int type ,String email){
        Intent intent = new Intent(activity, RegisterEmailActivity1.class);
        intent.putExtra(RegisterType,type);
        intent.putExtra(RegisterEmail,email);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email1);
        registerType = getIntent().getExtras().getInt(RegisterType);
        registerEmail = getIntent().getExtras().getString(RegisterEmail);
        initView();
    }

    private void initView() {

        // The back area and each clear icon share this activity as their click listener and are
        // dispatched by view id in onClick.
        findViewById(R.id.register_back_lay).setOnClickListener(this);

        email_user_edit = (EditText) findViewById(R.id.email_user_edit);
        email_user_edit.addTextChangedListener(textWatcherUser);
        reset_right_iv2 = (ImageView) findViewById(R.id.reset_right_iv2);
        reset_right_iv2.setOnClickListener(this);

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

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Submitting does not disable the button, so each press that passes the checks in
            // submit calls BaseRequest.post again.
            case R.id.email_submit_btn:
                submit();
                break;
            case R.id.register_back_lay:
                finish();
                break;
            case R.id.reset_right_iv1:
                email_edit.setText("");
                break;
            case R.id.reset_right_iv2:
                email_user_edit.setText("");
                break;

            case R.id.email_gohome_btn:
                startActivity(new Intent(this, HomeActivity.class));
                finishAll();
                break;
            case R.id.reset_right_iv3:
                email_psd_edit.setText("");
                break;
            case R.id.reset_right_iv4:
                email_enpsd_edit.setText("");
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty password,
     * then empty confirmation, then mismatch. For example, password abc with confirmation "abc "
     * (trailing space) fails the last test, since equals compares the exact text, including case
     * and whitespace.
     */
    private void submit() {
        if (TextUtils.isEmpty(email_psd_edit.getText().toString())){
            ToastUtils.show(getBaseContext(),"请输入密码！");
            return;
        }
        if (TextUtils.isEmpty(email_enpsd_edit.getText().toString())){
            ToastUtils.show(getBaseContext(),"请输入确认密码！");
            return;
        }
        if (!email_enpsd_edit.getText().toString().equals(email_psd_edit.getText().toString())){
            ToastUtils.show(getBaseContext(),"两次密码输入不一致！");
            return;
        }
        // This point is reached only when both password fields are non-empty and identical; the
        // nickname and the email are not checked here.
        BaseRequest.post(request,"http://203.0.113.10/tf30/user.php?fun=reg",this);
    }


    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)){
                reset_right_iv1.setVisibility(View.GONE);
            }else{
                reset_right_iv1.setVisibility(View.VISIBLE);
                email_btn.setEnabled(true);
            }
        }
    };

    /**
     * Like the password watchers, this one only shows or hides the matching clear icon and never
     * changes whether submit is enabled.
     */
    private TextWatcher textWatcherUser = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)){
                reset_right_iv2.setVisibility(View.GONE);
            }else{
                reset_right_iv2.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextWatcher textWatcherPsd = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)){
                reset_right_iv3.setVisibility(View.GONE);
            }else{
                reset_right_iv3.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextWatcher textWatcherEnpsd = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)){
                reset_right_iv4.setVisibility(View.GONE);
            }else{
                reset_right_iv4.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Registration is always sent as type 2 with an empty validcode. When the nickname field is
     * blank, the nickname key is left out of the map entirely rather than sent empty.
     */
    @Override
    public Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        params.put("type","2");
        if (!TextUtils.isEmpty(email_user_edit.getText().toString())){
            params.put("nickname", ""+email_user_edit.getText().toString());
        }
        // registerEmail comes from the intent, not from a field on this screen; if the extra was
        // absent, the concatenation sends the literal text null.
        params.put("account", ""+registerEmail);
        // Only the first password field is sent; the confirmation field is used only by submit.
        params.put("passwd", ""+email_psd_edit.getText().toString());
        params.put("validcode", "");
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
            // A malformed body, or a null parse result that throws on getResult, ends in the catch
            // below, which toasts the exception message.
            RegEmailBean regEmailBean = gson.fromJson(result, RegEmailBean.class);
            if (regEmailBean.getResult()==0){
                ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg());
                // No finish call follows, so this activity stays open after SuccessActivity is
                // started.
                startActivity(SuccessActivity.getIntent(this,registerType,1,registerEmail));
            }else{
                ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg() );
            }
        } catch (Exception e) {
            ToastUtils.show(getBaseContext(),""+ e.getMessage());
        }
    }

    @Override
    public void failed(String message) {
        // Failures only toast the message; the entered passwords remain in place.
        ToastUtils.show(getBaseContext(),""+ message);
    }
}
