package com.alrano.android.advert;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.alrano.android.module.AppAd;
import com.alrano.android.util.AppLog;

/**
 * this class is responsible to play video file.
 * 
 */
public class AppVideoView extends VideoView {

	/** The progress interval. */
    final static int PROGRESS_INTERVAL = 400;

    /** The ready to play. */
    boolean readyToPlay = true;

    /** The paused. */
    boolean paused = false;

    /** The last paused position. */
    int lastPausedPosition = 0;

    /** The skip allow time. */
    int skipAllowTime;

    /** The media player. */
    protected MediaPlayer mediaPlayer;


    /**
     * Instantiates a new app video view.
     *
     * @param context the context
     * @param ad the ad
     */
    public AppVideoView(Context context, AppAd ad) {
        super(context);

        skipAllowTime = ad.getAllowSkip();

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.VideoView#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        getHolder().setSizeFromLayout();
    }

    /**
     * Record the current position and pause playback.
     */
    public void onPause() {
        lastPausedPosition = getCurrentPosition();
        pause();
    }

    /**
     * to get the media player reference.
     * @return media
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Seek to the last paused position and resume playback.
     */
    public void onResume() {
        seekTo(lastPausedPosition);
        start();
    }

    /**
     * to set media player reference.
     *
     * @param mediaPlayer the new media player
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /* (non-Javadoc)
     * @see android.widget.VideoView#start()
     */
    @Override
    public void start() {
        super.start();
        AppLog.d("AlraNo", AppJSInterface.decryptString(""));
        paused = false;
    }

    /**
     * to set paused position.
     *
     * @param i lastPausedPosition
     */
    public void setLastPausedPosition(int i) {
        lastPausedPosition = i;
    }

    /**
     * to get paused position.
     *
     * @return int lastPausedPosition
     */
    public int getLastPausedPosition() {
        return lastPausedPosition;
    }

    /**
     * to get allowed time to skip video.
     *
     * @return int the allowed skip time
     */
    public int getSkipAllowTime() {
        return skipAllowTime;
    }
}
