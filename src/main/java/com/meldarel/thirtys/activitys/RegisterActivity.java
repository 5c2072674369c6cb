/*
 * Lets the user choose between email and phone registration. The registerType extra it was started
 * with is forwarded unchanged to whichever registration screen is picked, and back simply
 * finishes.
 */
package com.meldarel.thirtys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldarel.thirtys.R;

public class RegisterActivity extends RegisterBaseActivity implements View.OnClickListener{

    private static final String RegisterType = "registerType";
    private int registerType;

    /**
     * onCreate reads this extra through getExtras() without a null check, so this activity should
     * be started with the intent built here.
     */
    public static Intent getIntent(Activity activity, int type){
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra(RegisterType,type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        registerType = getIntent().getExtras().getInt(RegisterType);
        findViewById(R.id.register_back_lay).setOnClickListener(this);
        findViewById(R.id.register_email_lay).setOnClickListener(this);
        findViewById(R.id.register_phone_lay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.register_back_lay:
                finish();
                break;
            case R.id.register_email_lay:
                startActivity(RegisterEmailActivity.getIntent(this,registerType));
                break;
            case R.id.register_phone_lay:
                startActivity(RegisterPhoneActivity.getIntent(this,registerType));
                break;
        }
    }
}
