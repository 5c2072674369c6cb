/*
 * Lets the user bind a phone number in two server requests: first a verification-code request,
 * then a bind request that carries the number and the code. The code button posts the number
 * through an inline listener. When that reply's result is 0, it starts a 60-second countdown that
 * keeps the button disabled and shows the seconds left. The title-bar action validates the number
 * and posts through the activity itself, whose setParams, setHeader, success and failed supply the
 * bind request. A successful bind reply closes the screen, and onDestroy cancels the timer so it
 * stops changing the views.
 */
package com.meldarel.thirtys.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPhoneActivity extends BaseActivity implements View.OnClickListener, BaseRequest.PostResponseListener {
    private TextView  navigate_title;
    private TextView  navigate_right_tv;
    private ImageView reset_right_iv1;
    private Button reset_right_iv2;
    private EditText  email_edit1;
    private EditText  email_edit2;
    /**
     * Created with the activity and reused for every code request: 60000 ms in total, ticking
     * every 1000 ms, so one run lasts about sixty seconds.
     */
    private MyCount myCount =new MyCount(60000L,1000L);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);
        findViewById(R.id.navigate_back_lay).setOnClickListener(this);
        navigate_title = (TextView) findViewById(R.id.navigate_title);
        navigate_right_tv = (TextView) findViewById(R.id.navigate_right_tv);
        navigate_right_tv.setOnClickListener(this);
        navigate_title.setText("绑定手机");
        navigate_right_tv.setText("绑定");
        initView();

    }

    private void initView() {
        reset_right_iv1 = (ImageView) findViewById(R.id.reset_right_iv1);
        reset_right_iv1.setOnClickListener(this);
        email_edit1 = (EditText) findViewById(R.id.email_edit1);
        email_edit1.addTextChangedListener(phoneWatcher);
        // The stored number only becomes a hint, so the field itself stays empty and checkEdit
        // still rejects it until the user types a number.
        if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext())
                .getUserPhone())){
            email_edit1.setHint(ClientInfoConfig.getInstance(getBaseContext())
                    .getUserPhone()+"");
        }
        email_edit2 = (EditText) findViewById(R.id.email_edit2);
        email_edit2.addTextChangedListener(codeWatcher);
        reset_right_iv2 = (Button) findViewById(R.id.reset_right_iv2);
        reset_right_iv2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigate_back_lay:
                finish();
                break;
            case R.id.navigate_right_tv:
                // Binding goes through checkEdit, which posts only after the number is non-empty
                // and passes CommonUtils.isMobileNumber.
                checkEdit();
                break;
            case R.id.reset_right_iv1:
                email_edit1.setText("");
                break;
            case R.id.reset_right_iv2:
                // A code is requested only for a number that CommonUtils.isMobileNumber accepts;
                // otherwise a format-error toast is shown and nothing is sent.
                if(CommonUtils.isMobileNumber(email_edit1.getText().toString())){
                    // Hides the clear icon once the request goes out; phoneWatcher shows it again
                    // on the next edit of the field.
                    reset_right_iv1.setVisibility(View.GONE);
                    BaseRequest.post(request, "http://203.0.113.10/tf30/user.php?fun=sendcode", new BaseRequest.PostResponseListener() {
                        @Override
                        public void success(String message) {
                            Gson gson =new Gson();
                            try {
                                // Gson returns null for an empty reply, so getResult would then
                                // throw, and the catch below shows the exception text instead.
                                RegEmailBean regEmailBean = gson.fromJson(message,RegEmailBean.class);
                                // Only result 0 starts the countdown; any other value shows the
                                // server's msg and leaves the button as it was.
                                if(regEmailBean.getResult() ==0){
                                    myCount.start();
                                }else{
                                    ToastUtils.show(getBaseContext(),regEmailBean.getMsg()+"");
                                }
                            } catch (Exception e) {
                                ToastUtils.show(getBaseContext(),e.getMessage()+"");
                            }
                        }

                        @Override
                        public Map<String, String> setParams() {
                            Map<String, String> parms =new HashMap<String, String>();
                            // The code request carries only this phone key, forced to a String by
                            // +"".
                            parms.put("phone", email_edit1.getText().toString()+"");
                            return parms;
                        }

                        @Override
                        public Map<String, String> setHeader() {
                            // Returns null here rather than the token map that the activity's own
                            // setHeader builds for the bind request.
                            return null;
                        }

                        @Override
                        public void failed(String message) {
                            ToastUtils.show(getBaseContext(),message+"");
                        }
                    });
                }else{
                    ToastUtils.show(getBaseContext(),"请检查手机号格式是否正确");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: an empty number
     * first, then a bad format. The code field is not checked, so an empty code goes out as an
     * empty validcode.
     */
    private void checkEdit() {
        if(TextUtils.isEmpty(email_edit1.getText().toString())){
            ToastUtils.show(getBaseContext(),"手机号不能为空");
        }else if(!CommonUtils.isMobileNumber(email_edit1.getText().toString())){
            ToastUtils.show(getBaseContext(),"手机号格式不正确");
        }else{
            BaseRequest.post(request, "http://203.0.113.10/tf30/user.php?fun=setMobile", this);
        }
    }
    /**
     * Parameters for the bind request posted by checkEdit: the number under mobile and the typed
     * code under validcode, each read when this is called.
     */
    @Override
    public Map<String, String> setParams() {
        Map<String, String> parms =new HashMap<String, String>();
        parms.put("mobile", email_edit1.getText().toString()+"");
        parms.put("validcode", email_edit2.getText().toString()+"");
        return parms;
    }

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the clear icon. Any text shows the icon and enables the code
            // button, even during a countdown, until the next onTick disables it again.
            if (TextUtils.isEmpty(s)) {
                reset_right_iv1.setVisibility(View.GONE);
            } else {
                reset_right_iv1.setVisibility(View.VISIBLE);
                reset_right_iv2.setEnabled(true);
            }

        }
    };
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Adds the stored user token under X-Openservice-User-Token only when it is non-empty; with no
     * token this returns null instead of an empty map.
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
     * Handles the bind reply. Result 0 shows the server message and finishes the activity; any
     * other result shows the message and keeps the screen open; a parse failure shows the
     * exception message.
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


    @Override
    public void failed(String message) {
        ToastUtils.show(getBaseContext(),message+"");
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops pending ticks from changing reset_right_iv2
        // after the screen is gone, and it does no harm if the timer never started.
        myCount.cancel();
        super.onDestroy();
    }
    class MyCount extends CountDownTimer{

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button's label and enabled state when the sixty seconds run out.
            reset_right_iv2.setEnabled(true);
            reset_right_iv2.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            reset_right_iv2.setEnabled(false);
            // Integer division drops the remainder, so 42500 ms left shows 42 in front of the
            // label. Calling setEnabled(false) on every tick keeps the button disabled even if
            // phoneWatcher has just enabled it.
            reset_right_iv2.setText(millisUntilFinished/1000+"获取验证码");
        }

    }
}
