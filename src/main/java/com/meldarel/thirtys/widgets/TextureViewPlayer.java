/*
 * Plays one video at a time with MediaPlayer onto this view's surface and tracks a simple state.
 * setVideoPath releases any previous player and starts asynchronous preparation. The prepared
 * callback moves to PREPARED without starting playback, and start, pause and isPlaying act only
 * after preparation. The surface may appear before or after setVideoPath; whichever happens second
 * attaches it. Prepared, completion and error events go to IMediaPlayer listeners with a null
 * player argument.
 */
package com.meldarel.thirtys.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 在 TextureView 上用 MediaPlayer 播放视频；监听器沿用 IMediaPlayer 的接口，回调时不带播放器实例
 */
public class TextureViewPlayer extends TextureView implements TextureView.SurfaceTextureListener {

	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Public field, written by start, pause, stopPlayback and the player callbacks.
	 */
	public int mCurrentState = STATE_IDLE;

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;

	public TextureViewPlayer(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureViewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setVideoPath(String path) {
		// Releasing first means at most one MediaPlayer is held, and the state reads IDLE until
		// preparation begins.
		stopPlayback();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mCurrentState = STATE_PREPARED;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(null);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mCurrentState = STATE_PLAYBACK_COMPLETED;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(null);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return onPlayError(what, extra);
			}
		});
		// If the surface is not ready yet, onSurfaceTextureAvailable attaches it later.
		if (mSurface != null) {
			mMediaPlayer.setSurface(mSurface);
		}
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
			// prepareAsync returns at once; onPrepared later sets PREPARED.
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			// A bad path or a player in the wrong state is reported like a playback error, so the
			// error listener gets MEDIA_ERROR_UNKNOWN with extra 0.
			onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Marks the player as failed and returns the listener's answer. When that answer is false,
	 * MediaPlayer calls the completion callback next, which then sets PLAYBACK_COMPLETED.
	 */
	private boolean onPlayError(int what, int extra) {
		mCurrentState = STATE_ERROR;
		return mOnErrorListener != null && mOnErrorListener.onError(null, what, extra);
	}

	/**
	 * True in PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, the states in which MediaPlayer
	 * accepts start and pause.
	 */
	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	public void start() {
		// Calls made before preparation finishes are ignored, not queued, so autoplay has to be
		// triggered from the prepared listener. From PLAYBACK_COMPLETED this plays again from the
		// start.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
	}

	public void pause() {
		// isPlaying also asks the MediaPlayer, so pausing while already paused or completed does
		// nothing.
		if (isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public void stopPlayback() {
		// With no player, a call only resets the state to IDLE.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// Wraps the new texture in a Surface and hands it to any player created before the view
		// was ready.
		mSurface = new Surface(surfaceTexture);
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The player is detached before the Surface is released. Returning true lets the view
		// release the SurfaceTexture itself.
		if (mMediaPlayer != null) {
			mMediaPlayer.setSurface(null);
		}
		mSurface.release();
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
