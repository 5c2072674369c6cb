/*
 * Changes the user's password from three fields: the old password, the new one and its repeat.
 * Each field has a clear icon that shows only while the field has text. Every edit to any field
 * re-runs isOk, which enables the submit button only when all three fields are non-empty. Pressing
 * the button runs checkEdit, which validates again and posts the change; the activity itself
 * supplies the parameters, the token header and the reply handling. A reply with result 0 shows
 * the server message and closes the screen.
 */
package com.meldarel.thirtys.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

public class ResetPsdActivity extends BaseActivity implements View.OnClickListener, BaseRequest.PostResponseListener {
    private TextView  navigate_title;
    private TextView  navigate_right_tv;
    private ImageView reset_right_iv1;
    private ImageView reset_right_iv2;
    private ImageView reset_right_iv3;
    private EditText  email_edit1;
    private EditText  email_edit2;
    private EditText  email_edit3;
    private Button    reset_psd_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psd);
        findViewById(R.id.navigate_back_lay).setOnClickListener(this);
        navigate_title = (TextView) findViewById(R.id.navigate_title);
        navigate_right_tv = (TextView) findViewById(R.id.navigate_right_tv);
        navigate_title.setText("密码重置");
        initView();

    }

    private void initView() {
        reset_right_iv1 = (ImageView) findViewById(R.id.reset_right_iv1);
        reset_right_iv1.setOnClickListener(this);
        reset_right_iv2 = (ImageView) findViewById(R.id.reset_right_iv2);
        reset_right_iv2.setOnClickListener(this);
        reset_right_iv3 = (ImageView) findViewById(R.id.reset_right_iv3);
        reset_right_iv3.setOnClickListener(this);
        email_edit1 = (EditText) findViewById(R.id.email_edit1);
        email_edit1.addTextChangedListener(oldPsdWatcher);
        email_edit2 = (EditText) findViewById(R.id.email_edit2);
        email_edit2.addTextChangedListener(newPsdWatcher);
        email_edit3 = (EditText) findViewById(R.id.email_edit3);
        email_edit3.addTextChangedListener(confirmPsdWatcher);
        reset_psd_btn = (Button) findViewById(R.id.reset_psd_btn);
        reset_psd_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigate_back_lay:
                finish();
                break;
            // Each clear icon empties only its own field, and the resulting text change hides the
            // icon through that field's watcher.
            case R.id.reset_right_iv1:
                email_edit1.setText("");
                break;
            case R.id.reset_right_iv2:
                email_edit2.setText("");
                break;
            case R.id.reset_right_iv3:
                email_edit3.setText("");
                break;
            case R.id.reset_psd_btn:
                checkEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. The old, new and
     * repeated passwords must be non-empty, and then new and repeat must be equal as exact
     * Strings, so abc and "abc " differ. Only then is the request posted.
     */
    private void checkEdit() {
        if(TextUtils.isEmpty(email_edit1.getText().toString())){
            ToastUtils.show(getBaseContext(),"原密码不能为空");
        }else if(TextUtils.isEmpty(email_edit2.getText().toString())){
            ToastUtils.show(getBaseContext(),"新密码不能为空");
        }else if(TextUtils.isEmpty(email_edit3.getText().toString())){
            ToastUtils.show(getBaseContext(),"再次输入新密码不能为空");
        }else if(!email_edit2.getText().toString().equals(email_edit3.getText().toString())){
            ToastUtils.show(getBaseContext(),"两次新密码输入不匹配!");
        }else{
            BaseRequest.post(request, "http://203.0.113.10/tf30/user.php?fun=setPasswd", this);
        }
    }

    @Override
    public Map<String, String> setParams() {
        Map<String, String> parms =new HashMap<String, String>();
        parms.put("oldpasswd", email_edit1.getText().toString()+"");
        // Takes the new password from the repeat field; checkEdit has already required it to equal
        // email_edit2, so either field gives the same value.
        parms.put("passwd", email_edit3.getText().toString()+"");
        return parms;
    }

    private TextWatcher oldPsdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Visibility follows this field alone, while the isOk call below weighs all three
            // fields, so the button state stays correct whichever field changed last.
            if (TextUtils.isEmpty(s)) {
                reset_right_iv1.setVisibility(View.GONE);
            } else {
                reset_right_iv1.setVisibility(View.VISIBLE);
            }
            isOk(email_edit1.getText().toString(),email_edit2.getText().toString(),email_edit3.getText().toString());
        }
    };
    private TextWatcher newPsdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                reset_right_iv2.setVisibility(View.GONE);
            } else {
                reset_right_iv2.setVisibility(View.VISIBLE);
            }
            isOk(email_edit1.getText().toString(),email_edit2.getText().toString(),email_edit3.getText().toString());

        }
    };
    private TextWatcher confirmPsdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                reset_right_iv3.setVisibility(View.GONE);
            } else {
                reset_right_iv3.setVisibility(View.VISIBLE);
            }
            isOk(email_edit1.getText().toString(),email_edit2.getText().toString(),email_edit3.getText().toString());
        }
    };
    /**
     * Adds the stored user token under X-Openservice-User-Token only when it is non-empty;
     * otherwise this returns null instead of an empty map.
     */
    @Override
    public Map<String, String> setHeader() {
        Map<String, String> headers = null;
        if (TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext())
                .getUserToken())) {
            headers = null;
        } else {
            headers = new HashMap<String, String>();
            headers.put("X-Openservice-User-Token",
                    ClientInfoConfig.getInstance(getBaseContext())
                            .getUserToken() + "");
        }
        return headers;
    }

    /**
     * Gson yields null for an empty reply, so getResult throws and the catch shows the exception
     * text. Result 0 shows the message and finishes; any other result shows the message and keeps
     * the form.
     */
    @Override
    public void success(String message) {
        Gson gson =new Gson();
        try {
            RegEmailBean regEmailBean = gson.fromJson(message,RegEmailBean.class);
            if(regEmailBean.getResult() ==0){
                ToastUtils.show(getBaseContext(),regEmailBean.getMsg()+"");
                finish();
            }else{
                ToastUtils.show(getBaseContext(),regEmailBean.getMsg()+"");
            }
        } catch (Exception e) {
            ToastUtils.show(getBaseContext(),e.getMessage()+"");
        }
    }

    /**
     * Takes the current text of the three fields in order. For example, old and new filled with
     * the repeat empty disables the button. It does not compare new with repeat; checkEdit does
     * that.
     */
    private void isOk(String edit1,String edit2,String edit3){
        if(!TextUtils.isEmpty(edit1)&&!TextUtils.isEmpty(edit2)&&!TextUtils.isEmpty(edit3)){
            reset_psd_btn.setEnabled(true);
        }else{
            reset_psd_btn.setEnabled(false);
        }
    }

    /**
     * A network failure only shows the given message, and the fields keep what was typed so the
     * user can submit again.
     */
    @Override
    public void failed(String message) {
        ToastUtils.show(getBaseContext(),message+"");
    }
}
