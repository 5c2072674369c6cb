/*
 * Binds a list of video rows, each with a player, a cover image, a play/pause control and a
 * progress bar, and keeps one holder per inflated row in a shared list. A tap on a row that has no
 * video yet stores its holder in staticHolder and asks HomeActivity for the path. The activity
 * answers through setVideoPath or setFailVideoPath. Once the path is set, onPrepared runs a timed
 * start/pause sequence and, after three seconds, either shows the video or resets the row. onStop
 * and onStart stop or restore every row, and TimerUnit splits a millisecond count into hours,
 * minutes and seconds.
 */
package com.meldarel.thirtys.adapters;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.thirtys.R;
import com.meldarel.thirtys.activitys.HomeActivity;
import com.meldarel.thirtys.entry.VideoPlayItem;
import com.meldarel.thirtys.utils.AsyImageLoader;
import com.meldarel.thirtys.utils.ClientInfoConfig;
import com.meldarel.thirtys.utils.CommonUtils;
import com.meldarel.thirtys.utils.ToastUtils;
import com.meldarel.thirtys.widgets.TextViewPlus;
import com.meldarel.thirtys.widgets.TextureViewPlayer;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayAdapter extends BaseAdapter {
	static final String TAG = VideoPlayAdapter.class.getSimpleName();

	private LayoutInflater mLayoutInflater;
	private HomeActivity mContext;

	/**
	 * One entry per inflated row, added when the row is first inflated and never removed. onStart
	 * and onStop walk all of them, including rows that are off screen.
	 */
	private List<VideoViewHolder> mVideoHolderList = new ArrayList<VideoViewHolder>();
	
	/**
	 * Stays -1 until the first row has been measured by its layout listener; after that, getView
	 * gives each new row this height directly.
	 */
	private int mVideoViewHeight = -1;

	private List<VideoPlayItem> mVideoInfo;
	
	/**
	 * Set by onStop and cleared by onStart. onPrepared reads it so that a video that finishes
	 * preparing while the screen is hidden does not start.
	 */
	private boolean isHiden = false;
	
	private Handler callbackHandler;
	/**
	 * This is the row whose video path was last requested from the activity, until the row is
	 * rebound to another item. setVideoPath and setFailVideoPath act only on it.
	 */
	public VideoViewHolder staticHolder;
	private VideoPlayItem info;
	public VideoPlayAdapter(HomeActivity context, List<VideoPlayItem> videoList,AsyImageLoader imageLoader) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mImageLoader = imageLoader;
		this.mVideoInfo = videoList;
	}
	
	public VideoPlayAdapter(HomeActivity context, List<VideoPlayItem> videoList,AsyImageLoader imageLoader,Handler handler) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mImageLoader = imageLoader;
		this.mVideoInfo = videoList;
		callbackHandler = handler;
	}

	AsyImageLoader mImageLoader;


	/**
	 * Sets the flag before stopping, so a prepare callback that fires afterwards does not start
	 * playback.
	 */
	public void onStop() {
		isHiden = true;
		stopPlay();
	}
	
	/**
	 * Only restores the controls. Players released by onStop have isInit false, so the next tap
	 * asks for the path again.
	 */
	public void onStart() {
		isHiden = false;
		for (VideoViewHolder item : mVideoHolderList) {
			resetVideoControlState(item);
		}
	}
	
	/**
	 * Puts the waiting row back to its play-button state. isInit stays false, so another tap sends
	 * a new path request.
	 */
	public void setFailVideoPath(){
		if (staticHolder == null) {
			Log.e("staticholder", "null");
		} else if(staticHolder.videoView== null){
			Log.e("staticholder.videoView", "null");
		}else {
			resetVideoControlState(staticHolder);
		}
	}
	
	private void stopPlay() {
		for (VideoViewHolder item : mVideoHolderList) {
			resetVideoControlState(item);
			// A paused player is released too, so no scheduled start resumes it while hidden.
			item.videoView.stopPlayback();
			// Forces the next tap on this row to request a path instead of calling start on the
			// released player.
			item.isInit = false;
			item.imgViewVideoCover.setVisibility(View.VISIBLE);
			item.progressBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing isAutoPlay keeps a prepare that is still pending from starting playback. The player
	 * itself is not stopped here.
	 */
	private void resetVideoControlState(final VideoViewHolder holder) {
		holder.isAutoPlay = false;
		holder.imgViewControl.setVisibility(View.VISIBLE);
		holder.imgViewVideoCover.setVisibility(View.VISIBLE);
		holder.progressBar1.setVisibility(View.GONE);
		holder.imgViewControl.setImageResource(R.drawable.video_play_btn);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem does no such check.
		return mVideoInfo == null ? 0 : mVideoInfo.size();
	}

	@Override
	public VideoPlayItem getItem(int position) {
		return mVideoInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// List items are not selectable; taps reach only the control button's own click listener.
		return false;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// info is a field shared by all binds and is overwritten on each call, so the listeners
		// capture rowInfo or read holder.videoInfo instead.
		info = getItem(position);
		// item bound to this row, kept for the listeners below
		final VideoPlayItem rowInfo = info;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_video_play_item, null);
			final TextureViewPlayer videoView = (TextureViewPlayer) convertView
					.findViewById(R.id.viewVideoPreview);
			final ImageView imgViewControl = (ImageView) convertView
					.findViewById(R.id.imgViewVideoControl);
			ImageView imgViewPreview = (ImageView) convertView
					.findViewById(R.id.imgViewVideoCover);
			View viewGrpVideoPreview = convertView
					.findViewById(R.id.viewGrpVideoPreview);
			ProgressBar progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			final VideoViewHolder holder = new VideoViewHolder();
			mVideoHolderList.add(holder);
			imgViewControl.setTag(holder);
			convertView.setTag(holder);
			holder.viewGrpVideoPreview = viewGrpVideoPreview;
			holder.imgViewControl = imgViewControl;
			holder.videoView = videoView;
			holder.imgViewVideoCover = imgViewPreview;
			holder.progressBar1 = progressBar1;
		}
		final VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
		// A row rebound to another item no longer awaits the path asked for its old item.
		if (holder == staticHolder && holder.videoInfo != info) {
			staticHolder = null;
		}
		// A recycled row may still be playing its old item, so its player is released and isInit
		// cleared before the new item is bound.
		holder.videoView.stopPlayback();
		holder.isInit = false;
		holder.videoInfo = info;
		resetVideoControlState(holder);
		// A listener is added on every bind and removes itself on its first call. Only the first
		// call per holder resizes, because isRelayout stays true from then on.
		holder.imgViewControl.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						holder.imgViewControl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						if (!holder.isRelayout) {
							int width = holder.viewGrpVideoPreview.getWidth();
							// Keeps a 251:150 aspect with integer division, for example a width of
							// 1004 gives 1004 * 150 / 251 = 600.
							int height = width * 150 / 251;
							ViewGroup.LayoutParams lp = holder.viewGrpVideoPreview
									.getLayoutParams();
							lp.height = height;
							mVideoViewHeight = height;
							holder.isRelayout = true;
							holder.viewGrpVideoPreview.requestLayout();
						}
					}
				});

		// Each bind replaces this listener, so rowInfo here is the item currently bound. Returning
		// true reports the error as handled.
		holder.videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				ToastUtils.show(mContext, "播放失败，请检查您的网络");
				holder.videoView.stopPlayback();
				holder.isInit = false;
				holder.videoInfo = rowInfo;
				resetVideoControlState(holder);
				return true;
			}
		});

		// isInit stays true after completion, so the next tap calls start on the same player
		// instead of requesting the path again.
		holder.videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(IMediaPlayer mp) {
				holder.imgViewControl.setImageResource(R.drawable.video_play_btn);
				holder.imgViewControl.setVisibility(View.VISIBLE);
				holder.imgViewVideoCover.setVisibility(View.VISIBLE);
				holder.progressBar1.setVisibility(View.GONE);
			}
		});

		holder.videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(IMediaPlayer mp) {
				holder.imgViewControl.setVisibility(View.VISIBLE);
				holder.imgViewControl.setImageResource(R.drawable.video_play_btn);
				// isAutoPlay is true only after setVideoPath and before the next reset, so only a
				// tap-initiated load starts here.
				if (!isHiden && holder.isAutoPlay) {
					holder.videoView.start();
					// The posted steps run in order: pause at 1000 ms, pause at 1500 ms, pause at
					// 2000 ms, start at 2500 ms, and a state check at 3000 ms. Each Handler uses
					// the looper of the thread running onPrepared.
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
							holder.videoView.pause();
						}
					}, 1500);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							holder.videoView.pause();
						}
					}, 2000);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							holder.videoView.start();
						}
					}, 2500);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// A row rebound to another item in the meantime is left to that item.
							if (holder.videoInfo != rowInfo) {
								return;
							}
							// The cover is hidden only if the player reports the playing state at
							// 3000 ms; any other state releases the player and shows the play
							// button again.
							if (holder.videoView.mCurrentState == TextureViewPlayer.STATE_PLAYING) {
								holder.imgViewVideoCover.setVisibility(View.GONE);
								holder.progressBar1.setVisibility(View.GONE);
							}else {
								holder.videoView.stopPlayback();
								holder.isInit = false;
								holder.videoInfo = rowInfo;
								resetVideoControlState(holder);
							}
						}
					}, 3000);
				} 
			}
		});
		holder.imgViewControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty is true for null and "", so rows without a content id ignore
				// taps.
				if(!TextUtils.isEmpty(holder.videoInfo.getContentId())){
				// Once a path is set, taps only toggle pause and start on the existing player.
				// Before that, a tap shows the progress bar and sends a path request.
				if (holder.isInit) {
					if (holder.videoView.isPlaying()) {
						holder.videoView.pause();
						holder.imgViewControl.setVisibility(View.VISIBLE);
						holder.imgViewControl
								.setImageResource(R.drawable.video_play_btn);
					} else {
						holder.videoView.start();
						holder.imgViewControl.setImageBitmap(null);
						holder.imgViewVideoCover.setVisibility(View.GONE);
					}
				} else {
					Log.e("onpreparedListener", "getVideoPath()");
					holder.progressBar1.setVisibility(View.VISIBLE);
					holder.imgViewControl.setVisibility(View.GONE);
					getVideoPath(holder); 
					
				}
				}
			}
		});

		TextViewPlus txtTime = (TextViewPlus) convertView
				.findViewById(R.id.txtViewTime);
		TextViewPlus txtComment = (TextViewPlus) convertView
				.findViewById(R.id.txtViewComment);
		TextViewPlus txtTitle = (TextViewPlus) convertView
				.findViewById(R.id.txtViewTitle);
		View line = convertView.findViewById(R.id.video_divider_line);
		RelativeLayout video_lay_time = (RelativeLayout) convertView.findViewById(R.id.video_lay_time);
		TextView middle_time_tv = (TextView) convertView.findViewById(R.id.middle_time_tv);
		// A value of 2 shows the day header in place of the divider line; any other value shows
		// the divider.
		if (info.getNeedshow() == 2) {
			line.setVisibility(View.GONE);
			video_lay_time.setVisibility(View.VISIBLE);
			middle_time_tv.setText(""+CommonUtils.getDay(info.getCreateTime()));
			
		} else {
			line.setVisibility(View.VISIBLE);
			video_lay_time.setVisibility(View.GONE);
		}
		//根据设置修改字体大小
		if(ClientInfoConfig.getInstance(mContext).getUserTxtSize() == 0){
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			middle_time_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}else if(ClientInfoConfig.getInstance(mContext).getUserTxtSize() == 1){
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			middle_time_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}else if(ClientInfoConfig.getInstance(mContext).getUserTxtSize() == 2){
			txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			middle_time_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		

		txtTime.setText(CommonUtils.getHourMS(info.getCreateTime()));
		txtComment.setText(""+info.getDesc());
		txtTitle.setText(""+info.getName());
		holder.imgViewVideoCover.setVisibility(View.VISIBLE);
		holder.progressBar1.setVisibility(View.GONE);
		mImageLoader.loadImage(holder.imgViewVideoCover, holder.videoInfo.getImgUrl(), true);
		View viewGrpUserInfo = convertView.findViewById(R.id.viewTime);
		//获取视频的id
		viewGrpUserInfo.setTag(info.getContentId());
		// Rows bound after the first height was measured get it here without waiting for layout.
		// The listener added above then finds isRelayout true and does nothing. The waiting row
		// also gets the height.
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
		return convertView;
	}

	/**
	 * Records which row the activity's answer belongs to, then asks for the path. The answer
	 * arrives later through setVideoPath or setFailVideoPath.
	 */
	private void getVideoPath(VideoViewHolder holder) {
		staticHolder = holder;
		if (staticHolder == null) {
			Log.e("getvideo pathstaticholder", "null");
		}
		mContext.getVideoPath(holder.videoInfo.getContentId());
	}

	/**
	 * A path that arrives after its row was rebound finds staticHolder null and is only logged.
	 * Otherwise, setting the path starts preparation, and the two flags let onPrepared start
	 * playback and let later taps toggle it.
	 */
	public void setVideoPath(String result) {
		if (staticHolder == null) {
			Log.e("staticholder", "null");
		} else if(staticHolder.videoView== null){
			Log.e("staticholder.videoView", "null");
		}
		else {
			staticHolder.videoView.setVideoPath(result);
			staticHolder.isInit = true;
			staticHolder.isAutoPlay = true;
		}
	}

	/**
	 * isInit means a path has been set on the player, isAutoPlay lets onPrepared start playback,
	 * and isRelayout means the preview height has already been applied.
	 */
	static class VideoViewHolder {
		View viewGrpVideoPreview;
		ImageView imgViewControl;
		TextureViewPlayer videoView;
		ImageView imgViewVideoCover;
		VideoPlayItem videoInfo;
		ProgressBar progressBar1;
		boolean isInit;
		boolean isAutoPlay;
		boolean isRelayout;
	}

	/**
	 * Values are reduced modulo MAX, 100 hours, and a zero or negative input leaves every field at
	 * 0.
	 */
	public static class TimerUnit {
		private static final long HOUR = 60 * 60 * 1000;
		private static final long MIN = 60 * 1000;
		private static final float SEC = 1000.000f;
		private static final long MAX = HOUR * 100;
		public int hour = 0;
		public int minute = 0;
		public int second = 0;
		private long millseconds;

		public TimerUnit(long times) {
			if (times <= 0) {
				return;
			}
			// millseconds keeps the reduced but unrounded value, which getMillseconds returns.
			millseconds = times >= MAX ? times % MAX : times;
			// The count is rounded to whole seconds before it is split, so a rounded 60 s carries
			// into the minute. For example, 59,600 gives 1 min and 0 s.
			long rounded = Math.round(millseconds / (double) SEC) * 1000L % MAX;
			// For example, 3,725,400 rounds to 3,725,000, giving 1 hour, then 125,000 / 60,000 = 2
			// minutes, then 5 seconds.
			hour = (int) (rounded / HOUR);
			minute = (int) ((rounded - (hour * HOUR)) / MIN);
			second = (int) ((rounded - (hour * HOUR) - (minute * MIN)) / 1000);
		}

		public long getMillseconds() {
			return millseconds;
		}
	}
	
	
}
