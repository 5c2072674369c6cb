/*
 * Shows a list of video drafts, each row with a cover image, a time label, a control button that
 * plays the draft inline and a menu that deletes it. getView inflates a row once, wires its
 * listeners to a VideoViewHolder kept in mVideoHolderList, and on every call rebinds that holder
 * to the item at the position, stopping playback and showing the cover again. The first tap on the
 * control loads the video through getVideoPath; later taps toggle pause and start, and the
 * prepared callback starts playback only while autoplay is requested and the adapter is not
 * hidden. onStop and onStart walk every recorded holder to halt playback and reset the controls.
 */
package com.meldarel.thirtys.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarel.thirtys.R;
import com.meldarel.thirtys.entry.VideoInfoPost;
import com.meldarel.thirtys.entry.VideoPlayItem;
import com.meldarel.thirtys.utils.AsyImageLoader;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;
import com.meldarel.thirtys.widgets.TextureViewPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoDraftAdapter extends BaseAdapter {

    static final String TAG = VideoDraftAdapter.class.getSimpleName();

    public static final int FLAG_ATTETION = 2;
    public static final int FLAG_FAVORITE = 1;
    public static final int FLAG_CUSTOM = 3;
    public static final int FLAG_SELF = 5;
    public static final int FLAG_SINGLE_CHOICE = 6;

    /**
     * The holder most recently passed to getVideoPath; it refers only to the last row loaded.
     */
    public VideoViewHolder staticHolder;

    /**
     * The constructor replaces this initial value with FLAG_FAVORITE, and getView compares it with
     * FLAG_SELF to decide whether to hide the user-info group.
     */
    private int flagVideoSource = FLAG_ATTETION;
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * One holder per inflated row, appended in getView and never removed here, so onStart and
     * stopPlay also reach rows the list has recycled.
     */
    private List<VideoViewHolder> mVideoHolderList = new ArrayList<VideoViewHolder>();
    /**
     * Stays -1 until the first global layout measures a preview width; rows that have not been
     * sized yet copy it in getView.
     */
    private int mVideoViewHeight = -1;
    private VideoPlayItem info;
    AsyImageLoader mImageLoader;
    /**
     * True between onStop and onStart; onPrepared checks it so a video that finishes preparing
     * while hidden is not started.
     */
    private boolean isHiden = false;

    private List<VideoPlayItem> mVideoInfo;

    private View.OnClickListener mUserInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener mCustomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener mPraiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * The list is kept by reference, so the removal in deleteDraft also changes the caller's list.
     */
    public VideoDraftAdapter(Activity context, List<VideoPlayItem> videoList,
                             AsyImageLoader mImageLoader) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        flagVideoSource = FLAG_FAVORITE;
        this.mImageLoader = mImageLoader;
        mVideoInfo = videoList;
    }

    public void onStop() {
        // Set before stopping so a prepare that arrives afterwards does not start playback.
        isHiden = true;
        stopPlay();
    }

    /**
     * Only shows each control button again with autoplay off; no video is reloaded, so a row whose
     * isInit was cleared by stopPlay loads again on its next tap.
     */
    public void onStart() {
        isHiden = false;
        Iterator<VideoViewHolder> iter = mVideoHolderList.iterator();
        while (iter.hasNext()) {
            VideoViewHolder item = iter.next();
            resetVideoControlState(item);
        }
    }

    private void stopPlay() {
        Iterator<VideoViewHolder> iter = mVideoHolderList.iterator();
        while (iter.hasNext()) {
            VideoViewHolder item = iter.next();
            resetVideoControlState(item);
            if (item.videoView.isPlaying()) {
                item.videoView.stopPlayback();
            }
            // Cleared so the next tap on this row goes through getVideoPath again instead of
            // calling start.
            item.isInit = false;
            item.imgViewVideoCover.setVisibility(View.VISIBLE);
        }
    }

    private void resetVideoControlState(VideoViewHolder holder) {
        // With autoplay off, a video that is still preparing shows its play button but does not
        // start itself.
        holder.isAutoPlay = false;
        holder.imgViewControl.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem has no such guard.
        return mVideoInfo == null ? 0 : mVideoInfo.size();
    }

    @Override
    public VideoPlayItem getItem(int position) {
        return mVideoInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Splits a duration in milliseconds into hours, minutes and seconds,
     * wrapping at 100 hours.
     */
    public static class TimerUnit {

        private static final float SEC = 1000f;
        private static final long MIN = 60 * 1000;
        private static final long HOUR = 60 * 60 * 1000;
        /**
         * 100 hours, that is 360,000,000 ms.
         */
        private static final long MAX = HOUR * 100;

        private long millseconds;

        public int hour = 0;
        public int minute = 0;
        public int second = 0;

        public TimerUnit(long times) {
            // Zero or negative input leaves hour, minute, second and millseconds at 0.
            if (times > 0) {
                // For example 360,005,000 ms, which is 100 hours and 5 seconds, wraps to 5,000 ms.
                if (times >= MAX) {
                    times = times % MAX;
                }
                // Keeps the wrapped value before rounding to whole seconds.
                millseconds = times;
                // Worked example: 3,725,400 ms rounds to 3,725,000 ms, which gives hour 1, minute 2
                // and second 5. The rounding comes before the split, so a remainder of 59,500 ms or
                // more carries into the minute: 59,600 ms gives minute 1 and second 0.
                times = Math.round(times / (double) SEC) * 1000L % MAX;
                hour = (int) (times / HOUR);
                minute = (int) ((times - hour * HOUR) / MIN);
                second = (int) ((times - hour * HOUR - minute * MIN) / 1000);
            }
        }

        public long getMillseconds() {
            return millseconds;
        }

    }

    static class VideoViewHolder {
        TextureViewPlayer videoView;
        ImageView imgViewControl;
        /**
         * True once setVideoPath has been called for the current item; the control's tap handler
         * uses it to choose between toggling playback and loading.
         */
        boolean isInit;
        VideoPlayItem videoInfo;
        /**
         * Asks onPrepared to start playback as soon as the player is ready.
         */
        boolean isAutoPlay;
        /**
         * Marks that the preview height has been set for this row, so the layout listener, which
         * fires on every layout pass, resizes it only once.
         */
        boolean isRelayout;
        View viewGrpVideoPreview;
        ImageView imgViewVideoCover;
    }

    private void showAchorApplyAlertDlg() {
    }

    @Override
    public boolean isEnabled(int position) {

        // No position is enabled, so the list itself treats rows as not clickable; the child views
        // still take their own clicks.
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The field is overwritten on every call; the tags set further down keep the value for
        // this row.
        info = getItem(position);
        // Inflation and listener wiring happen only for a new row; everything after this block
        // runs for recycled rows too.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.adapter_video_draft_item, null);
            TextView txtView = (TextView) convertView.findViewById(R.id.txtViewAttention);
            txtView.setText("customize");

            View viewGrpUserInfo = convertView.findViewById(R.id.viewGrpUserInfo);
            viewGrpUserInfo.setOnClickListener(mUserInfoListener);
            if (FLAG_SELF == flagVideoSource) {
                viewGrpUserInfo.setVisibility(View.GONE);
            }
            View view = convertView.findViewById(R.id.viewGrpAttention);
            view.setOnClickListener(mCustomListener);
            View viewGrpPraise = convertView.findViewById(R.id.viewGrpPraise);
            viewGrpPraise.setOnClickListener(mPraiseListener);
            view = convertView.findViewById(R.id.viewGrpMore);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the item stored as this view's tag at bind time, so the menu acts on
                    // the row's current item rather than the one it was inflated for.
                    VideoInfoPost postItem = (VideoInfoPost) v.getTag();
                    showEditPopMenu(v, postItem);
                }
            });

            TextureViewPlayer videoView = (TextureViewPlayer) convertView
                    .findViewById(R.id.viewVideoPreview);
            final ImageView imgViewControl = (ImageView) convertView
                    .findViewById(R.id.imgViewVideoControl);
            final ImageView imgViewPreview = (ImageView) convertView
                    .findViewById(R.id.imgViewVideoCover);

            View viewGrpVideoPreview = convertView
                    .findViewById(R.id.viewGrpVideoPreview);
            final VideoViewHolder holder = new VideoViewHolder();

            // Recorded so onStop and onStart can reach this row's player.
            mVideoHolderList.add(holder);
            imgViewControl.setTag(holder);
            // The tag is how a recycled row gets back its holder further down.
            convertView.setTag(holder);
            holder.viewGrpVideoPreview = viewGrpVideoPreview;
            holder.imgViewControl = imgViewControl;
            holder.videoView = videoView;
            holder.imgViewVideoCover = imgViewPreview;
            // Size the preview area to a 640x480 aspect ratio once its width is known
            imgViewControl.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (!holder.isRelayout) {
                                int width = holder.viewGrpVideoPreview.getWidth();
                                // Example: a width of 720 gives 720 * 480 / 640 = 540; integer
                                // division truncates, so 721 also gives 540.
                                int height = width * 480 / 640;
                                ViewGroup.LayoutParams lp = holder.viewGrpVideoPreview.getLayoutParams();
                                lp.height = height;
                                // Shared across rows so later rows can take this height without
                                // waiting for their own layout.
                                mVideoViewHeight = height;
                                holder.isRelayout = true;
                                holder.viewGrpVideoPreview.requestLayout();
                            }
                        }

                    });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    if (!mContext.isFinishing()) {
                        ToastUtils.show(mContext, "play_error");
                    }
                    // Returning true reports the error as handled.
                    return true;
                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Restores the play button and the cover; isInit stays true, so the next tap
                    // calls start on the same player rather than loading again.
                    imgViewControl.setImageResource(R.drawable.video_play_btn);
                    imgViewControl.setVisibility(View.VISIBLE);
                    holder.imgViewVideoCover.setVisibility(View.VISIBLE);
                }
            });

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(IMediaPlayer mp) {
                    holder.imgViewControl.setVisibility(View.VISIBLE);
                    imgViewControl.setImageResource(R.drawable.video_play_btn);
                    // The play button is shown first, so if autoplay was cancelled or the adapter
                    // is hidden the row simply waits for a tap.
                    if (!isHiden && holder.isAutoPlay) {
                        holder.videoView.start();
                        holder.imgViewVideoCover.setVisibility(View.GONE);
                        // Clearing the image instead of hiding the view leaves an invisible button
                        // in place, so the next tap can pause.
                        imgViewControl.setImageBitmap(null);
                    }
                }
            });

            imgViewControl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A row with an empty content id ignores taps, since that id is the path
                    // handed to the player.
                    if (!TextUtils.isEmpty(holder.videoInfo.getContentId())) {
                        if (holder.isInit) {
                            if (holder.videoView.isPlaying()) {
                                holder.videoView.pause();
                                imgViewControl.setVisibility(View.VISIBLE);
                                imgViewControl
                                        .setImageResource(R.drawable.video_play_btn);
                            } else {
                                holder.videoView.start();
                                imgViewControl.setImageBitmap(null);
                                holder.imgViewVideoCover
                                        .setVisibility(View.GONE);
                            }
                        } else {
                            // The first tap only loads the video; playback starts later in
                            // onPrepared because getVideoPath sets isAutoPlay.
                            getVideoPath(holder);
                        }
                    }

                }
            });

        }

        View viewMore = convertView.findViewById(R.id.viewGrpMore);
        // Refreshed on every bind so the more button always carries the item now shown in this
        // row.
        viewMore.setTag(info);
        TextView view = (TextView) convertView.findViewById(R.id.txtViewAttention);
        TextView txtComment = (TextView) convertView.findViewById(R.id.txtViewComment);
        txtComment.setVisibility(View.GONE);
        TextView view1 = (TextView) convertView.findViewById(R.id.txtViewShare);
        TextView txtViewVideoTime = (TextView) convertView
                .findViewById(R.id.txtViewVideoTime);
        txtViewVideoTime.setText(CommonUtils.getDateDay(info
                .getCreateTime()));

        TextureViewPlayer videoView = (TextureViewPlayer) convertView
                .findViewById(R.id.viewVideoPreview);
        // Stops whatever a recycled row was playing for its previous item.
        videoView.stopPlayback();

        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
        // Reset so the first tap on the new item loads that item's own path.
        holder.isInit = false;
        holder.videoInfo = info;
        resetVideoControlState(holder);
        holder.imgViewVideoCover.setVisibility(View.VISIBLE);
        mImageLoader.loadImage(holder.imgViewVideoCover, holder.videoInfo.getImgUrl(), true);

        View viewGrpUserInfo = convertView.findViewById(R.id.viewGrpUserInfo);
        viewGrpUserInfo.setTag(info.getContentId());
        // Covers rows inflated after the first measurement: they copy the stored height and set
        // isRelayout so their layout listener leaves the size alone.
        if (!holder.isRelayout && mVideoViewHeight != -1) {
            holder.viewGrpVideoPreview.getLayoutParams().height = mVideoViewHeight;
            holder.isRelayout = true;
            holder.viewGrpVideoPreview.requestLayout();
        }
        return convertView;
    }

    private void getVideoPath(VideoViewHolder holder) {
        // The holder being loaded is kept in a field so the handler can reach it. A draft's content
        // id is its video's path, as the handler also plays it.
        staticHolder = holder;
        staticHolder.videoView.setVideoPath(staticHolder.videoInfo.getContentId());
        staticHolder.isInit = true;
        staticHolder.isAutoPlay = true;
    }

    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String contentDetail;
            String auth;
            switch (msg.what) {
                case 22:
                    auth = (String) msg.obj;
                    staticHolder.videoView
                            .setVideoPath(staticHolder.videoInfo.getContentId());
                    staticHolder.isInit = true;
                    staticHolder.isAutoPlay = true;
                    Log.e("auth", auth);
                    break;
                case 71:
                    contentDetail = (String) msg.obj;
                    Log.e("Test", " msg: " + msg.what + " contentDetail " + contentDetail);
                    break;
                case 61:
                    String result = (String) msg.obj;
                    Log.e("result", result);
                    break;
                case 81:
                    String result1 = (String) msg.obj;
                    Log.e("result", result1);
                    break;

                default:
                    break;
            }
            Log.e("adapter", "msg.what" + msg.what);
            Toast.makeText(mContext, "adaptermsg.what=" + msg.what, Toast.LENGTH_SHORT).show();
        }
    };


    void showEditPopMenu(View anchorView, final VideoInfoPost info){
        // The popup is anchored to the tapped more button and holds a single entry.
        PopupMenu popupMenu = new PopupMenu(mContext, anchorView);
        popupMenu.getMenu().add("删除草稿");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                deleteDraft(info);
                return true;
            }
        });
        popupMenu.show();
    }


    private void deleteDraft(VideoInfoPost info) {
        // Removal goes by equality on the list held by reference, so the caller's list shrinks as
        // well.
        mVideoInfo.remove(info);

        // The cover file is deleted only when a non-empty path is given and the file exists.
        if (!TextUtils.isEmpty(info.getCoverPath())) {
            File file = new File(info.getCoverPath());
            if (file.exists()) {
                file.delete();
            }
        }

        // Rebinding the visible rows goes through getView, which stops each reused row's player,
        // so any video playing in the list stops.
        notifyDataSetChanged();
    }

    public void setVideoPath() {
    }

}
