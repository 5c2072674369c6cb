/*
 * Shows a registration success screen that masks the email address or phone number it was given
 * and offers a button to leave the flow. It also drives a video preview card through
 * callbackHandler: message 61 parses JSON into resultList and builds the card with initView, and
 * message 22 passes a playback path to setVideoPath. The first tap on the play control stores its
 * VideoViewHolder in staticHolder, and setVideoPath can only load video after that has happened.
 * The fields resultList, mVideoViewHeight and staticHolder are shared between these callbacks, all
 * of which run on the main thread.
 */
package com.meldarel.thirtys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.VideoPlayBean;
import com.meldarel.thirtys.entry.VideoPlayItem;
import com.meldarel.thirtys.utils.ClientInfoConfig;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;
import com.meldarel.thirtys.widgets.TextViewPlus;
import com.meldarel.thirtys.widgets.TextureViewPlayer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SuccessActivity extends RegisterBaseActivity {

    /**
     * Extra keys written by getIntent and read back in onCreate; the values must stay in step on
     * both sides.
     */
    private static final String RegisterType = "registerType";
    private int registerType;
    private static final String ISEMAIL = "isEmail";
    private int isEmail;
    private static final String Key = "iskey";
    private String sucesskey;
    private TextView sucess_tv;
    private TextView sucess_tv_below;
    private ImageView email_top_iv;
    private TextView email_top_tv;
    /**
     * -1 means the preview height has not been measured yet; the global layout listener in
     * initView sets it once the width is known.
     */
    private int mVideoViewHeight = -1;
    List<VideoPlayItem> resultList;

    /**
     * Factory for the launching intent; onCreate expects exactly these three extras to be present.
     */
    public static Intent getIntent(Activity activity, int registerType, int isEmail, String sucesskey) {

        Intent intent = new Intent(activity, SuccessActivity.class);

        intent.putExtra(RegisterType, registerType);
        intent.putExtra(ISEMAIL, isEmail);
        intent.putExtra(Key, sucesskey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);

        // getExtras() is dereferenced directly, so starting this activity without the intent from
        // getIntent fails here.
        registerType = getIntent().getExtras().getInt(RegisterType);

        isEmail = getIntent().getExtras().getInt(ISEMAIL);
        sucesskey = getIntent().getExtras().getString(Key);

        findViewById(R.id.gohome_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both isEmail branches behave the same. A registerType of 1 opens HomeActivity
                // before finishAll, and any other type only calls finishAll. An isEmail other than
                // 1 or 2 makes the button do nothing.
                if (isEmail == 1) {
                    if (registerType == 1) {
                        startActivity(new Intent(SuccessActivity.this, HomeActivity.class));
                        finishAll();
                    } else {
                        finishAll();
                    }
                }
                if (isEmail == 2) {
                    if (registerType == 1) {
                        startActivity(new Intent(SuccessActivity.this, HomeActivity.class));
                        finishAll();
                    } else {
                        finishAll();
                    }
                }
            }
        });

        email_top_iv = (ImageView) findViewById(R.id.email_top_iv);
        email_top_tv = (TextView) findViewById(R.id.email_top_tv);

        sucess_tv = (TextView) findViewById(R.id.sucess_tv);
        sucess_tv_below = (TextView) findViewById(R.id.sucess_tv_below);

        /*1为 邮箱注册 成功    2为手机注册*/
        if (isEmail == 1) {//邮箱注册

            email_top_iv.setImageResource(R.drawable.register_email_left_bg);
            email_top_tv.setText("邮箱注册");
            sucess_tv.setText(""+getEmail(sucesskey));
            sucess_tv_below.setText("请到邮箱激活,登录使用");

        } else {
            // Any isEmail value other than 1 takes this phone branch.
            email_top_iv.setImageResource(R.drawable.register_phone_left_bg);
            email_top_tv.setText("手机注册");
            // getPhone turns "13812345678" into "138****5678"; a key shorter than seven characters
            // throws StringIndexOutOfBoundsException.
            sucess_tv.setText(""+getPhone(sucesskey));
            sucess_tv_below.setText("注册成功");

        }

    }

    private String getEmail(String email) {
        Pattern p = Pattern.compile("(\\w{3})(\\w+)(\\w{3})(@\\w+)");
        Matcher m = p.matcher(email);
        return m.replaceAll("$1...$3$4");

    }

    private String getPhone(String phone) {

        return new StringBuilder(phone.substring(0, 3)).append("****").
                append(phone.substring(7, phone.length())).toString();
    }


    /**
     * Builds the preview card from the first item of resultList; it is only called after message
     * 61 has filled that list.
     */
    private void initView() {

        final TextureViewPlayer videoView = (TextureViewPlayer) findViewById(R.id.viewVideoPreview);
        final ImageView imgViewControl = (ImageView) findViewById(R.id.imgViewVideoControl);
        final ImageView imgViewPreview = (ImageView) findViewById(R.id.imgViewVideoCover);
        final ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        final View viewGrpVideoPreview = findViewById(R.id.viewGrpVideoPreview);

        final VideoViewHolder holder = new VideoViewHolder();

        // 根据比例重新定位VideoView大小
        imgViewControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This listener fires on every layout pass, so isRelayout makes the resize happen
                // once. The height follows a 251:150 ratio with integer division, for example a
                // width of 502 gives 300. The height is also cached in mVideoViewHeight for later
                // calls.
                if (!holder.isRelayout) {
                    int width = holder.viewGrpVideoPreview.getWidth();
                    int height = width * 150 / 251;
                    ViewGroup.LayoutParams lp = holder.viewGrpVideoPreview.getLayoutParams();
                    lp.height = height;
                    mVideoViewHeight = height;
                    holder.isRelayout = true;
                    holder.viewGrpVideoPreview.requestLayout();
                }
            }
        });

        // The holder is filled in after the listener is registered but before it can fire, because
        // layout callbacks arrive on a later pass.
        holder.viewGrpVideoPreview = viewGrpVideoPreview;
        holder.imgViewControl = imgViewControl;
        holder.videoView = videoView;
        holder.imgViewVideoCover = imgViewPreview;
        holder.progressBar1 = progressBar1;

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The toast is suppressed while the activity is finishing; returning true reports
                // the error as handled.
                if (!isFinishing()) {

                    ToastUtils.show(getBaseContext(), "play_error");
                }
                return true;
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                imgViewControl.setImageResource(R.drawable.video_play_btn);
                imgViewControl.setVisibility(View.VISIBLE);
                holder.imgViewVideoCover.setVisibility(View.VISIBLE);
                holder.progressBar1.setVisibility(View.GONE);
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                holder.imgViewControl.setVisibility(View.VISIBLE);
                imgViewControl.setImageResource(R.drawable.video_play_btn);
                // This branch runs only after setVideoPath has set isAutoPlay. Playback starts,
                // pauses at 1 s while the spinner shows, and at 3 s the cover and spinner are
                // hidden and playback resumes.
                if (holder.isAutoPlay) {
                    holder.videoView.start();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            holder.videoView.pause();
                        }
                    }, 1000);
                    holder.progressBar1.setVisibility(View.VISIBLE);
                    holder.imgViewControl.setImageBitmap(null);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            holder.imgViewVideoCover.setVisibility(View.GONE);
                            holder.progressBar1.setVisibility(View.GONE);
                            holder.videoView.start();
                        }
                    }, 3000);
                }
            }
        });
        imgViewControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored when the item has no content id. Before isInit is set, a tap
                // only records the holder through getVideoPath, and playback waits for message 22.
                if (!TextUtils.isEmpty(holder.videoInfo.getContentId())) {
                    if (holder.isInit) {//已经初始化
                        if (holder.videoView.isPlaying()) {
                            holder.videoView.pause();
                            imgViewControl.setVisibility(View.VISIBLE);
                            imgViewControl.setImageResource(R.drawable.video_play_btn);
                        } else {
                            holder.videoView.start();
                            imgViewControl.setImageBitmap(null);
                            holder.imgViewVideoCover.setVisibility(View.GONE);
                        }
                    } else {
                        getVideoPath(holder);

                    }
                }
            }
        });
        TextViewPlus txtView = (TextViewPlus) findViewById(R.id.txtViewAttention);
        TextView txtComment = (TextView) findViewById(R.id.txtViewComment);
        // User text size setting 0, 1 or 2 maps to 16, 17 or 18 sp; any other value keeps the size
        // from the layout.
        if (ClientInfoConfig.getInstance(getBaseContext()).getUserTxtSize() == 0) {
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if (ClientInfoConfig.getInstance(getBaseContext()).getUserTxtSize() == 1) {
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        } else if (ClientInfoConfig.getInstance(getBaseContext()).getUserTxtSize() == 2) {
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // Stopping playback and clearing isInit makes the next tap request a path again instead of
        // toggling a stale player.
        videoView.stopPlayback();
        holder.isInit = false;
        // An empty list throws here; the exception propagates into the try block of message 61 and
        // is only printed.
        holder.videoInfo = resultList.get(0);
        resetVideoControlState(holder);
        txtView.setText(CommonUtils.getHourMS(holder.videoInfo.getCreateTime()));
        txtComment.setText("" + holder.videoInfo.getDesc());
        holder.imgViewVideoCover.setVisibility(View.VISIBLE);
        holder.progressBar1.setVisibility(View.GONE);
        mImageLoader.loadImage(holder.imgViewVideoCover,holder.videoInfo.getImgUrl(),true);


        // This applies only when an earlier initView call already measured the height. The cached
        // value is then applied at once to the new holder and to staticHolder.
        if (!holder.isRelayout && mVideoViewHeight != -1) {
            holder.viewGrpVideoPreview.getLayoutParams().height = mVideoViewHeight;
            holder.isRelayout = true;
            holder.viewGrpVideoPreview.requestLayout();
            if (staticHolder != null) {
                staticHolder.viewGrpVideoPreview.getLayoutParams().height = mVideoViewHeight;
                staticHolder.isRelayout = true;
                staticHolder.viewGrpVideoPreview.requestLayout();
            }
        }
    }

    /**
     * Groups the card's views with three flags: isRelayout (height already applied), isInit (a
     * path has been set) and isAutoPlay (start on prepare).
     */
    static class VideoViewHolder {
        boolean isAutoPlay;
        TextureViewPlayer videoView;
        View viewGrpVideoPreview;
        ImageView imgViewVideoCover;
        ImageView imgViewControl;
        ProgressBar progressBar1;
        VideoPlayItem videoInfo;
        boolean isRelayout;
        boolean isInit;

    }

    /**
     * Returns the card to its idle look, with the play icon and cover shown and the spinner
     * hidden, and disables autoplay.
     */
    private void resetVideoControlState(VideoViewHolder holder) {
        holder.isAutoPlay = false;
        holder.imgViewControl.setVisibility(View.VISIBLE);
        holder.imgViewVideoCover.setVisibility(View.VISIBLE);
        holder.progressBar1.setVisibility(View.GONE);
        holder.imgViewControl.setImageResource(R.drawable.video_play_btn);
    }
    /**
     * Created while the activity is constructed, so messages are handled on the main thread, where
     * the views can be touched. Each case casts msg.obj to String.
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Content detail is only logged.
                case 71:
                    String contentDetail = (String) msg.obj;
                    Log.e("Test", " msg: " + msg.what + " contentDetail " + contentDetail);
                    break;
                // Parses the video list and rebuilds the card; both JSON errors and errors thrown
                // by initView end in the catch block.
                case 61:
                    String result = (String) msg.obj;
                    Log.e("result", result);
                    Gson gson1 = new Gson();
                    try {
                        VideoPlayBean vuBean = gson1.fromJson(result, VideoPlayBean.class);
                        resultList = vuBean.getResultList();
                        initView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    String auth = (String) msg.obj;
                    Log.e("auth", auth);
                    // The empty-string prefix turns a null payload into the text "null" rather
                    // than a null path.
                    setVideoPath("" + auth);
                    break;

                case 81:
                    String readTimes = (String) msg.obj;
                    Log.e("result", readTimes);
                    break;

            }
            // Logged for every message code, including unknown ones.
            Log.e("moreFragment", "msg.what" + msg.what);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the holder last stored by getVideoPath is stopped, and only while it reports that
        // it is playing.
        if(staticHolder != null&&staticHolder.videoView.isPlaying()) {
            staticHolder.videoView.stopPlayback();
        }
    }

    /**
     * Instance field set by the first play tap and read by setVideoPath and onDestroy.
     */
    public VideoViewHolder staticHolder;
    private void getVideoPath(VideoViewHolder holder) {
        staticHolder = holder;
        if(staticHolder == null)
        {
            Log.e("getvideo pathstaticholder", "null");
        }

    }

    /**
     * Loads the path into the stored player and sets isInit and isAutoPlay, so onPrepared runs the
     * timed autoplay and later taps toggle play and pause. If no holder or player was stored, the
     * call only logs.
     */
    public void setVideoPath(String path)
    {
        if(staticHolder == null)
        {
            Log.e("staticholder", "null");

        }
        else if(staticHolder.videoView == null)
        {
            Log.e("staticholder.videoView", "null");

        }
        else {
            staticHolder.videoView.setVideoPath(path);
            staticHolder.isInit = true;
            staticHolder.isAutoPlay = true;
        }
    }

}
