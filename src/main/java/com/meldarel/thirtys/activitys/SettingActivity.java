/*
 * Runs a settings screen that switches between a login form and a set of account rows, based on
 * whether ClientInfoConfig holds a user token. Each resume picks the mode from cached account
 * values, measures the image cache, shows the stored text-size choice and, when a token exists,
 * asks the server for the profile. The activity itself is the listener for that profile request,
 * so its success, failed, setParams and setHeader serve it, and setHeader attaches the stored
 * token. Login uses a separate anonymous listener that saves the returned token and moves to
 * HomeActivity. Row clicks open other screens, clear the image cache or run an update check.
 */
package com.meldarel.thirtys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldarel.thirtys.BaseActivity;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.RegEmailBean;
import com.meldarel.thirtys.entry.UserInfoBean;
import com.meldarel.thirtys.net.BaseRequest;
import com.meldarel.thirtys.utils.ClientInfoConfig;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ContentUtil;
import com.meldarel.thirtys.utils.FileSizeUtil;
import com.meldarel.thirtys.utils.ToastUtils;
import com.meldarel.thirtys.utils.UpdateHelper;
import com.meldarel.thirtys.widgets.TextViewPlus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements PostResponseListener so that the profile request in onResume can pass this and
 * receive its reply in success and failed below.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,BaseRequest.PostResponseListener{
    /**
     * Left-hand labels of the rows; setEnable and setAble toggle only those of the four account
     * rows.
     */
    private TextViewPlus set_resetpsd_txt1,set_resetnick_txt1,set_bindemail_txt1,set_bindphone_txt1
    ,set_code_number_txt1,set_feedback_txt1,set_clear_txt1,set_problems_txt1,set_update_txt1;
    private TextView navigate_title,set_top_txt1,register_btn,login_btn;
    private ImageView set_resetpsd_iv,set_resetnick_iv,set_bindemail_iv,set_bindphone_iv
            ,set_code_number_iv,set_feedback_iv,set_clear_iv,set_problems_iv,set_update_iv;
    /**
     * Right-hand value labels: nickname, email, phone, text size, cache size and app version.
     */
    private TextView navigate_right_tv,set_resetnick_txt2,set_bindemail_txt2,set_bindphone_txt2,
            set_code_number_txt2,set_clear_txt2,set_update_txt2;
    /**
     * Row containers. onClick matches on their layout ids (set_item_lay1 to set_item_lay9), not on
     * these fields.
     */
    private RelativeLayout login_lay, set_resetpsd_lay,set_resetnick_lay,set_bindemail_lay,set_bindphone_lay,
            set_code_number_lay,set_feedback_lay,set_clear_lay,set_problems_lay,set_update_lay;
    private Button logout_btn;
    private EditText setting_user_edit,setting_psd_edit;
    /**
     * Cache size from FileSizeUtil with size type 3, shown with an MB suffix; 0 makes the cache
     * label blank.
     */
    private double cache_length;

    /**
     * Created in onCreate on the main thread and used only to post the cache-size runnable back to
     * that thread.
     */
    private MzoneHandler mzoneHandler = null;

    /**
     * Wires the back and right navigation areas to onClick and looks up all views once, so
     * onResume, which runs after onCreate, can rely on every field being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.navigate_back_lay).setOnClickListener(this);
        findViewById(R.id.navigate_right_lay).setOnClickListener(this);
        navigate_title = (TextView) findViewById(R.id.navigate_title);
        navigate_right_tv = (TextView)findViewById(R.id.navigate_right_tv);
        navigate_title.setText("设置");
        mzoneHandler = new MzoneHandler(this);
        initView();
    }

    /**
     * Binds each row by its numbered ids: 1 password, 2 nickname, 3 email, 4 phone, 5 text size, 6
     * feedback, 7 cache, 8 help, 9 update. Rows 7 and 9 get no icon lookup.
     */
    private void initView(){
        setting_user_edit = (EditText)findViewById(R.id.setting_user_edit);
        setting_psd_edit = (EditText)findViewById(R.id.setting_psd_edit);
        register_btn = (TextView)findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);
        login_btn = (TextView)findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        set_top_txt1 = (TextView)findViewById(R.id.set_top_txt1);
        Log.e("setting", "oncreate");
        set_resetpsd_lay = (RelativeLayout)findViewById(R.id.set_item_lay1);
        set_resetpsd_lay.setOnClickListener(this);
        set_resetpsd_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv1);
        set_resetpsd_iv = (ImageView)findViewById(R.id.set_item_iv1);

        set_resetnick_lay = (RelativeLayout)findViewById(R.id.set_item_lay2);
        set_resetnick_lay.setOnClickListener(this);
        set_resetnick_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv2);
        set_resetnick_txt2 = (TextView)findViewById(R.id.set_item_right_tv2);
        set_resetnick_iv = (ImageView)findViewById(R.id.set_item_iv2);

        set_bindemail_lay = (RelativeLayout)findViewById(R.id.set_item_lay3);
        set_bindemail_lay.setOnClickListener(this);
        set_bindemail_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv3);
        set_bindemail_txt2 = (TextView)findViewById(R.id.set_item_right_tv3);
        set_bindemail_iv = (ImageView)findViewById(R.id.set_item_iv3);

        set_bindphone_lay = (RelativeLayout)findViewById(R.id.set_item_lay4);
        set_bindphone_lay.setOnClickListener(this);
        set_bindphone_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv4);
        set_bindphone_txt2 = (TextView)findViewById(R.id.set_item_right_tv4);
        set_bindphone_iv = (ImageView)findViewById(R.id.set_item_iv4);

        set_code_number_lay = (RelativeLayout)findViewById(R.id.set_item_lay5);
        set_code_number_lay.setOnClickListener(this);
        set_code_number_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv5);
        set_code_number_txt2 = (TextView)findViewById(R.id.set_item_right_tv5);
        set_code_number_iv = (ImageView)findViewById(R.id.set_item_iv5);

        set_feedback_lay = (RelativeLayout)findViewById(R.id.set_item_lay6);
        set_feedback_lay.setOnClickListener(this);
        set_feedback_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv6);
        set_feedback_iv = (ImageView)findViewById(R.id.set_item_iv6);

        set_clear_lay = (RelativeLayout)findViewById(R.id.set_item_lay7);
        set_clear_lay.setOnClickListener(this);
        set_clear_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv7);
        set_clear_txt2 = (TextView)findViewById(R.id.set_item_right_tv7);

        set_problems_lay = (RelativeLayout)findViewById(R.id.set_item_lay8);
        set_problems_lay.setOnClickListener(this);
        set_problems_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv8);
        set_problems_iv = (ImageView)findViewById(R.id.set_item_iv8);

        set_update_lay = (RelativeLayout)findViewById(R.id.set_item_lay9);
        set_update_lay.setOnClickListener(this);
        set_update_txt1 = (TextViewPlus)findViewById(R.id.set_item_tv9);
        set_update_txt2 = (TextView)findViewById(R.id.set_item_right_tv9);
        // The version label is set only here, once per creation, not on every resume.
        set_update_txt2.setText(""+CommonUtils.getVersionName(getBaseContext()));


        logout_btn = (Button)findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(this);

        Log.e("setting", "oncreate1");

    }

    /**
     * Logged-out layout: shows the input fields and buttons and hides the header, the four account
     * rows and logout. Used by onResume when no token is stored and by the logout click.
     */
    private void showLogin(){
        setting_user_edit.setVisibility(View.VISIBLE);
        setting_psd_edit.setVisibility(View.VISIBLE);
        register_btn.setVisibility(View.VISIBLE);
        login_btn.setVisibility(View.VISIBLE);

        set_top_txt1.setVisibility(View.GONE);

        set_resetpsd_lay.setVisibility(View.GONE);
        set_resetnick_lay.setVisibility(View.GONE);
        set_bindemail_lay.setVisibility(View.GONE);
        set_bindphone_lay.setVisibility(View.GONE);
          logout_btn.setVisibility(View.GONE);
    }

    /**
     * Logged-in layout, the reverse of showLogin, except that logout_btn is not shown here;
     * onResume pairs this with setAble, which shows it.
     */
    private void hideLogin(){
        setting_user_edit.setVisibility(View.GONE);
        setting_psd_edit.setVisibility(View.GONE);
        register_btn.setVisibility(View.GONE);
        login_btn.setVisibility(View.GONE);
        set_top_txt1.setVisibility(View.VISIBLE);
        set_resetpsd_lay.setVisibility(View.VISIBLE);
        set_resetnick_lay.setVisibility(View.VISIBLE);
        set_bindemail_lay.setVisibility(View.VISIBLE);
        set_bindphone_lay.setVisibility(View.VISIBLE);
    }
    /**
     * Disables the four account rows, their labels and icons, blanks their right-hand values and
     * hides logout, so no stale account data stays on screen.
     */
    private void setEnable(){
        set_resetpsd_lay.setEnabled(false);
        set_resetpsd_txt1.setEnabled(false);
        set_resetpsd_iv.setEnabled(false);
        set_resetnick_lay.setEnabled(false);
        set_resetnick_txt1.setEnabled(false);
        set_resetnick_iv.setEnabled(false);
        set_resetnick_txt2.setText("");
        set_bindemail_lay.setEnabled(false);
        set_bindemail_txt1.setEnabled(false);
        set_bindemail_iv.setEnabled(false);
        set_bindemail_txt2.setText("");
        set_bindphone_lay.setEnabled(false);
        set_bindphone_txt1.setEnabled(false);
        set_bindphone_iv.setEnabled(false);
        set_bindphone_txt2.setText("");
        logout_btn.setVisibility(View.GONE);
    }

    /**
     * Re-enables the four account rows and fills their values from ClientInfoConfig. A stored
     * value that is empty leaves the label's current text in place.
     */
    private void setAble(){
        set_resetpsd_lay.setEnabled(true);
        set_resetpsd_txt1.setEnabled(true);
        set_resetpsd_iv.setEnabled(true);
        set_resetnick_lay.setEnabled(true);
        set_resetnick_txt1.setEnabled(true);
        set_resetnick_iv.setEnabled(true);
        if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserNick())){
            set_resetnick_txt2.setText(""+ ClientInfoConfig.getInstance(getBaseContext()).getUserNick());
        }

        set_bindemail_lay.setEnabled(true);
        set_bindemail_txt1.setEnabled(true);
        set_bindemail_iv.setEnabled(true);
        if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserEmail())){
            set_bindemail_txt2.setText(""+ClientInfoConfig.getInstance(getBaseContext()).getUserEmail());
        }


        set_bindphone_lay.setEnabled(true);
        set_bindphone_txt1.setEnabled(true);
        set_bindphone_iv.setEnabled(true);
        if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserPhone())){
            set_bindphone_txt2.setText(""+ClientInfoConfig.getInstance(getBaseContext()).getUserPhone());
        }
        logout_btn.setVisibility(View.VISIBLE);

    }

    /**
     * Order matters: the layout is chosen from cached config first so the screen is right at once,
     * then the cache size is posted, then the profile request is sent and its reply later
     * overwrites the labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("setting", "oncreate2");
        // An empty or null token counts as logged out; logout stores "" to reach this branch.
        if(TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserToken())){
            setEnable();
            showLogin();
        }else{
            hideLogin();
            setAble();
        }
        Log.e("setting", "oncreate3");
        getCacheSize();
        if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserToken())){
            // Passing this routes the reply to success and failed below, and the request headers
            // come from this activity's setHeader.
            BaseRequest.post(request,"http://203.0.113.10/tf30/user.php?fun=getUserbyToken",this);
        }

        // Maps stored size 0, 1 and 2 to three labels; any other value leaves the label unchanged.
        if(ClientInfoConfig.getInstance(getBaseContext()).getUserTxtSize() ==0){
            set_code_number_txt2.setText("小");
        }else if(ClientInfoConfig.getInstance(getBaseContext()).getUserTxtSize() ==1){
            set_code_number_txt2.setText("中");
        }else if(ClientInfoConfig.getInstance(getBaseContext()).getUserTxtSize() ==2){
            set_code_number_txt2.setText("大");
        }
        Log.e("setting","oncreate4");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigate_back_lay:
                finish();
                break;
            case R.id.login_btn:
                // The user name is checked before the password, so an empty name is reported even
                // when both are empty; the request is sent only when both are filled.
                if(TextUtils.isEmpty(setting_user_edit.getText().toString())){
                    ToastUtils.show(getBaseContext(),"用户名不能为空");
                }else if(TextUtils.isEmpty(setting_psd_edit.getText().toString())){
                    ToastUtils.show(getBaseContext(),"密码不能为空");
                }else{
                    // This anonymous listener supplies its own setParams and setHeader, so the
                    // activity's token header is not used for login.
                    BaseRequest.post(request,"http://203.0.113.10/tf30/user.php?fun=logon",new BaseRequest.PostResponseListener(){
                        @Override
                        public void success(String result) {
                            Gson gson = new Gson();
                            RegEmailBean regEmailBean;
                            try {
                                regEmailBean = gson.fromJson(result,RegEmailBean.class);
                                // A result of 0 means success: the token is saved, HomeActivity is
                                // started and this screen finishes. Any other result only shows
                                // the server message.
                                if(regEmailBean.getResult() == 0){
                                    ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg());
                                    ClientInfoConfig.getInstance(getBaseContext()).setUserToken(""+regEmailBean.getContent().getToken());
                                    startActivity(new Intent(SettingActivity.this,HomeActivity.class));
                                    finish();
                                }else{
                                    ToastUtils.show(getBaseContext(),""+regEmailBean.getMsg());
                                }
                            } catch (Exception e) {
                                ToastUtils.show(getBaseContext(),""+e.getMessage());
                            }
                        }

                        // Picks type "2" for input that passes checkEmail and "1" for a mobile
                        // number; email is tested first. Input matching neither shows a toast, and
                        // the map then holds only account and passwd.
                        public Map<String,String> setParams(){
                            Map<String,String> params = new HashMap<String,String>();
                            if(CommonUtils.checkEmail(""+setting_user_edit.getText().toString())){
                                params.put("type","2");
                            }else if(CommonUtils.isMobileNumber(""+setting_user_edit.getText().toString())){
                                params.put("type","1");
                            }else{
                                ToastUtils.show(getBaseContext(),"您输入的账号格式有误");
                            }
                            params.put("account",""+setting_user_edit.getText().toString());
                            params.put("passwd",""+setting_psd_edit.getText().toString());
                            return params;

                        }

                        @Override
                        public Map<String, String> setHeader() {
                            // Returns null, so login carries no token header.
                            return null;
                        }

                        @Override
                        public void failed(String message) {
                            ToastUtils.show(getBaseContext(),""+message);
                        }
                    });
                }
                break;
            case R.id.register_btn:
                // Opens registration with mode 2 via RegisterActivity.getIntent.
                startActivity(RegisterActivity.getIntent(this,2));
                break;
            case R.id.set_item_lay1:
                startActivity(new Intent(this, ResetPsdActivity.class));
                break;
            case R.id.set_item_lay2:
                startActivity(new Intent(this, ResetNickActivity.class));
                break;
            case R.id.set_item_lay3:
                startActivity(new Intent(this, ResetEmailActivity.class));
                break;
            case R.id.set_item_lay4:
                startActivity(new Intent(this, ResetPhoneActivity.class));
                break;
            case R.id.set_item_lay5:
                startActivity(new Intent(this, SelectRadioActivity.class));
                break;
            case R.id.set_item_lay6:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.set_item_lay7:
                clearCache();
                break;
            case R.id.set_item_lay8:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.set_item_lay9:
                checkVersion();
                break;
            case R.id.logout_btn:
                // Clears only the token; the stored nick, email and phone stay in
                // ClientInfoConfig. The rows are hidden, but setEnable is not called, so their
                // labels keep their text until the next resume.
                ClientInfoConfig.getInstance(getBaseContext()).setUserToken("");
                showLogin();
                break;
        }
    }

    /**
     * Posting to mzoneHandler defers the size read until after the current main-thread work,
     * including onResume, has returned. Example: a cache of 12.5 MB gives the label "12.5MB", and
     * 0 gives a blank label.
     */
    private void getCacheSize(){

        mzoneHandler.post(new Runnable() {
            @Override
            public void run() {
                cache_length = FileSizeUtil.getFileOrFilesSize(ContentUtil.IMAGE_LOADER_CACHE, 3);
                if(cache_length ==0){
                    set_clear_txt2.setText("");
                }else{
                    set_clear_txt2.setText(cache_length+"MB");
                }
            }
        });
    }
    /**
     * Empties both Universal Image Loader caches, memory and disc, and blanks the label at once.
     * cache_length itself is recomputed only on the next resume.
     */
    private void clearCache(){

        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiscCache();
        set_clear_txt2.setText("");
        ToastUtils.show(getBaseContext(),"缓存清理成功");
    }


    /**
     * Handles the profile reply. On result 0 each of nickname, email and phone is stored, with
     * empty or null values stored as "". Only non-empty stored values are then copied to the
     * labels, so a field that comes back empty keeps the label's previous text.
     */
    @Override
    public void success(String result) {
        Gson gson = new Gson();
        UserInfoBean userInfoBean ;
        try {
            userInfoBean = gson.fromJson(result,UserInfoBean.class);
            if(userInfoBean.getResult() == 0){
              if(!TextUtils.isEmpty(userInfoBean.getContent().getNickname())){
                  ClientInfoConfig.getInstance(getBaseContext()).setUserNick(userInfoBean.getContent().getNickname());
              }else{
                  ClientInfoConfig.getInstance(getBaseContext()).setUserNick("");
              }
                if(!TextUtils.isEmpty(userInfoBean.getContent().getMail())){
                    ClientInfoConfig.getInstance(getBaseContext()).setUserEmail(""+userInfoBean.getContent().getMail());
                }else{
                    ClientInfoConfig.getInstance(getBaseContext()).setUserEmail("");
                }
                if(!TextUtils.isEmpty(userInfoBean.getContent().getPhone())){
                    ClientInfoConfig.getInstance(getBaseContext()).setUserPhone(""+userInfoBean.getContent().getPhone());
                }else{
                    ClientInfoConfig.getInstance(getBaseContext()).setUserPhone("");
                }

                if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserNick())){
                    set_resetnick_txt2.setText("" + ClientInfoConfig.getInstance(getBaseContext()).getUserNick());
                }
                if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserEmail())){
                    set_bindemail_txt2.setText("" + ClientInfoConfig.getInstance(getBaseContext()).getUserEmail());
                }
                if(!TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserPhone())){
                    set_bindphone_txt2.setText("" + ClientInfoConfig.getInstance(getBaseContext()).getUserPhone());
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Profile request failures are ignored; the screen keeps the cached values shown by setAble.
     */
    @Override
    public void failed(String message) {

    }

    /**
     * Static, and holds the activity only through a WeakReference, so a queued message or runnable
     * does not keep a finished activity reachable.
     */
    static class MzoneHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        MzoneHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mActivityReference.get();
            if(activity != null){
                switch (msg.what){
                    default:
                        break;

                }
            }
        }
    }

    /**
     * The callback is set before doCheckUpdate so the result has a target. helper must stay
     * effectively final because the anonymous callback reads it.
     */
    private void checkVersion(){
        UpdateHelper helper = new UpdateHelper(this,true,request);

        helper.setCallBack(new UpdateHelper.OnCallBack() {
            @Override
            public void onSuccess() {
                // The upgrade type decides the outcome: forced and optional upgrades each get
                // their own dialog, and any other type shows a "latest version" toast.
                if (helper.getUpgradeType() == UpdateHelper.UPGRADE_FORCE){
                    helper.showForceUpgradeDialog();
                }else if(helper.getUpgradeType() == UpdateHelper.UPGRADE_NOT_FORCE) {
                    helper.showNonUpgradeDialog();
                }else{
                    ToastUtils.show(getBaseContext(),"当前是最新版本");
                }
            }

            @Override
            public void onFailed() {

            }
        });
        helper.doCheckUpdate();
    }

    /**
     * Sends no form parameters with the profile request; the token is carried only in the header.
     */
    public Map<String,String> setParams(){
       return null;
    }
    /**
     * With no token, returns null and sends no header. Otherwise returns a single-entry map; for
     * example, a stored token "abc" gives X-Openservice-User-Token: abc.
     */
    public Map<String,String> setHeader(){
        if(TextUtils.isEmpty(ClientInfoConfig.getInstance(getBaseContext()).getUserToken())){
            return null;
        }
        Map<String,String> params = new HashMap<>();
        params.put("X-Openservice-User-Token",""+ClientInfoConfig.getInstance(getBaseContext()).getUserToken());
        return params;
    }

}
