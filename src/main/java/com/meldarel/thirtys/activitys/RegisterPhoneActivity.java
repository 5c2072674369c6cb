/*
 * Drives the phone-number step of registration. The phone watcher sets phoneNum to the field's
 * text only while CommonUtils accepts it as a mobile number; it then switches the verify button to
 * a disabled passed state and reveals the next button, and otherwise resets phoneNum to empty. The
 * next button hands phoneNum and the forwarded registerType to RegisterPhoneActivity1. A separate
 * send-code branch posts the number with its own anonymous listener and, on result 0, starts a
 * 60-second MyCount countdown that relabels and disables the verify button until it ends. This
 * activity's own listener methods build and handle a code-check request.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.RegEmailBean;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterPhoneActivity extends RegisterBaseActivity implements View.OnClickListener , BaseRequest.PostResponseListener{

    private static final String RegisterType = "registerType";

    TextView  navigate_title;
    LinearLayout go_next_btn;
    EditText email_edit;
    private Button email_submit_btn;

    private int registerType;

    /**
     * onCreate reads this extra with getExtras() and no null check, so launches should use this
     * builder.
     */
    public static Intent getIntent(Activity activity, int type){
        Intent intent = new Intent(activity, RegisterPhoneActivity.class);
        intent.putExtra(RegisterType,type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        registerType = getIntent().getExtras().getInt(RegisterType);
        initView();
    }

    private void initView() {

        reset_right_iv1 = (ImageView) findViewById(R.id.reset_right_iv1);
        reset_right_iv1.setOnClickListener(this);

        email_edit = (EditText) findViewById(R.id.email_edit);
        email_edit.addTextChangedListener(phoneWatcher);

        go_next_btn = (LinearLayout) findViewById(R.id.go_next_btn);
        go_next_btn.setOnClickListener(this);

        email_submit_btn = (Button) findViewById(R.id.email_submit_btn);
        email_submit_btn.setOnClickListener(this);

        findViewById(R.id.register_back_lay).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.email_submit_btn:
                // phoneNum is empty whenever the watcher last saw an invalid number, so a press
                // with invalid input only shows this toast; a valid phoneNum produces no further
                // action.
                if (!CommonUtils.isMobileNumber(phoneNum)){
                    ToastUtils.show(getBaseContext(),"请检查手机号格式是否正确");
                }
                break;
            case R.id.register_back_lay:
                finish();
                break;
            case R.id.reset_right_iv1:
                email_edit.setText("");
                break;
            case R.id.reset_right_iv2:
                // This check uses the live field text rather than phoneNum. The clear icon is
                // hidden for the send-code request and comes back on the next edit through
                // phoneWatcher.
                if (CommonUtils.isMobileNumber(email_edit.getText().toString())){
                    reset_right_iv1.setVisibility(View.GONE);
                    BaseRequest.post(request, "http://203.0.113.10/tf30/user.php?fun=sendcode", new BaseRequest.PostResponseListener() {
                        @Override
                        public void success(String result) {
                            Gson gson=new Gson();
                            try {
                                RegEmailBean regEmailBean = gson.fromJson(result, RegEmailBean.class);
                                if (regEmailBean.getResult()==0){
                                    // The countdown starts only on a result of 0. Other results
                                    // show the server message, and a network failure produces no
                                    // feedback because failed below is empty.
                                    myCount.start();
                                }else{
                                    ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg() );
                                }
                            } catch (Exception e) {
                                ToastUtils.show(getBaseContext(),""+ e.getMessage());
                            }
                        }

                        @Override
                        public Map<String, String> setParams() {
                            Map<String, String> params = new HashMap<>();
                            // The send-code request carries only the phone field's current text,
                            // under the phone key.
                            params.put("phone", ""+email_edit.getText().toString());
                            return params;
                        }

                        @Override
                        public Map<String, String> setHeader() {
                            return null;
                        }

                        @Override
                        public void failed(String message) {
                        }
                    });
                }else{
                    ToastUtils.show(getBaseContext(),"请检查手机号格式是否正确");
                }
                break;
            case R.id.go_next_btn:
                // The next button is visible only while phoneNum holds a valid number, so this
                // case normally passes a non-empty phone.
                startActivity(RegisterPhoneActivity1.getIntent(this,registerType,phoneNum));
                break;

            case R.id.email_gohome_btn:
                startActivity(new Intent(this, HomeActivity.class));
                finishAll();
                break;

        }
    }

    /**
     * Posts with this activity as the listener, so the setParams and success methods below shape
     * and handle the code check.
     */
    private void submit() {
        // validate
        BaseRequest.post(request,"http://203.0.113.10/tf30/user.php?fun=checkcode",this);
    }

    /**
     * 60,000 ms in total with one tick every 1,000 ms. onTick and onFinish touch email_submit_btn,
     * which initView assigns, so start must not be called before onCreate has run.
     */
    private MyCount myCount = new MyCount(60*1000,1000);

    private ImageView reset_right_iv1;

    /**
     * An empty string, not null, marks an invalid or not-yet-entered number; onClick passes it
     * straight to CommonUtils.isMobileNumber.
     */
    private String phoneNum = "";
    private String codeNum = "";

    private TextWatcher phoneWatcher = new TextWatcher() {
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
            }
            // A running MyCount can overwrite the label and enabled state set here on its next
            // tick, and onFinish re-enables the button even when the number is valid.
            if (CommonUtils.isMobileNumber(editable.toString())){
                phoneNum = editable.toString();
                email_submit_btn.setText("已通过");
                email_submit_btn.setEnabled(false);
                go_next_btn.setVisibility(View.VISIBLE);
            }else{
                phoneNum = "";
                email_submit_btn.setText("认证");
                email_submit_btn.setEnabled(true);
                go_next_btn.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        // The same email_edit text serves as the phone number and here as validcode. account uses
        // the last validated phoneNum, which is empty if the current text fails the mobile check.
        params.put("type","1");
        params.put("account", ""+phoneNum);
        params.put("validcode", ""+email_edit.getText().toString());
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
            RegEmailBean regEmailBean = gson.fromJson(result, RegEmailBean.class);
            if (regEmailBean.getResult()==0){
                ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg());
                // A confirmed code advances to the same screen as the next button, carrying the
                // validated number.
                startActivity(RegisterPhoneActivity1.getIntent(this,registerType,phoneNum));
            }else{
                ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg() );
            }
        } catch (Exception e) {
            ToastUtils.show(getBaseContext(),""+ e.getMessage());
        }
    }

    @Override
    public void failed(String message) {
        ToastUtils.show(getBaseContext(),""+ message);
    }


    class MyCount extends CountDownTimer{

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            //结束后，重新点亮组件，并且将按钮文字重置
            email_submit_btn.setEnabled(true);
            email_submit_btn.setText("认证");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //在倒计时过程中，熄灭组件，并且更新按钮文字
            email_submit_btn.setEnabled(false);
            // millisUntilFinished is divided as a long, so the fraction is dropped: 45,300 ms left
            // shows 45.
            email_submit_btn.setText("认证("+millisUntilFinished/1000+")");
        }
    }

}
