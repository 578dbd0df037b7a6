package com.alrano.android.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alrano.android.advert.AppVideoView;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;
import com.alrano.android.util.AppMediaDownloader;

/**
 * Downloads a video module, then plays it full screen in AppModuleActivity. It may be skipped once
 * it has played the ad's skip time, and it closes when it ends.
 */
public class AppVideoModuleController extends AppModuleControllerBase {

    private final Context context;
    private final AppModuleLoaderListener loaderListener;
    private AppModuleListener listener;
    private String moduleName;
    private String videoPath;
    private Activity activity;
    private AppVideoView videoView;

    public AppVideoModuleController(Context context, AppModuleLoaderListener loaderListener) {
        this.context = context;
        this.loaderListener = loaderListener;
    }

    @Override
    public void setListener(AppModuleListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadingModule(Context ctx, final String moduleName, final AppAd ad) {
        this.ad = ad;
        this.moduleName = moduleName;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AppMediaDownloader.getInstance().downloadFileInBackground(ad.getVideoUrl(),
                ctx.getCacheDir().getPath(), moduleName + ".mp4",
                new AppMediaDownloader.AppMediaDownloaderListener() {
                    @Override
                    public void onCompleted(final String path) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onDownloaded(path);
                            }
                        });
                    }
                });
    }

    private void onDownloaded(String path) {
        if (path == null) {
            loaderListener.onModuleCompleted("data error", moduleToCache);
            return;
        }
        videoPath = path;
        loaderListener.onModuleCompleted("ad download ok", moduleToCache);
        if (!moduleToCache && AppModuleActivity.startActivity(context, this, ad)) {
            onLoaded(listener, moduleName);
        }
    }

    /**
     * Plays the module in the given activity.
     *
     * @param activity the activity
     */
    public void displayModuleInCurrentActity(Activity activity) {
        this.activity = activity;
        videoView = new AppVideoView(activity, ad);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.setMediaPlayer(mediaPlayer);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                destroyModule();
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        final View skipButton = AppModuleController.closeButton(activity, this);
        skipButton.setVisibility(View.GONE);
        root.addView(skipButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        skipButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipButton.setVisibility(View.VISIBLE);
            }
        }, Math.max(0, videoView.getSkipAllowTime()) * 1000L);
        activity.setContentView(root);
        loaderListener.onModuleDisplayed(true);
    }

    @Override
    public void pause() {
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    public void resume() {
        if (videoView != null) {
            videoView.onResume();
        }
    }

    /**
     * Lays the video out again for a new orientation; it is centred and fills the screen.
     *
     * @param orientation the orientation
     */
    public void updateLayout(int orientation) {
        if (videoView != null) {
            videoView.requestLayout();
        }
    }

    @Override
    public void destroyModule() {
        if (activity == null) {
            return;
        }
        videoView.stopPlayback();
        activity.finish();
        activity = null;
        loaderListener.onModuleDisplayed(false);
        onClosed(listener, moduleName);
    }
}
