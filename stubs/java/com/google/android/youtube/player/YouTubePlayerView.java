// Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain view whose player keeps the video id and play state.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String videoId;
    private boolean playing;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        paint.setTextSize(32);
    }

    //like the real service: the YouTube app must be installed and enabled, and the network up
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // In this stub, developerKey is ignored, while the real service checks the key and can
        // fail initialization over it.
        YouTubeInitializationResult failure = null;
        try {
            ApplicationInfo app = getContext().getPackageManager().getApplicationInfo(YOUTUBE_PACKAGE, 0);
            if (!app.enabled)
                failure = YouTubeInitializationResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            failure = YouTubeInitializationResult.SERVICE_MISSING;
        }
        NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (failure == null && (network == null || !network.isConnected()))
            failure = YouTubeInitializationResult.NETWORK_ERROR;
        final YouTubeInitializationResult result = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null)
                    listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
                else
                    listener.onInitializationFailure(YouTubePlayerView.this, result);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the video id and play state are drawn in this stub, never a video.
        canvas.drawColor(0xff000000);
        if (videoId != null)
            canvas.drawText(videoId + (playing ? "  playing" : "  paused"), 24, getHeight() / 2f, paint);
    }

    private final class Player implements YouTubePlayer {
        private boolean released;

        @Override
        public void release() {
            released = true;
            playing = false;
            invalidate();
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            playing = false;
            invalidate();
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
            playing = true;
            invalidate();
        }

        @Override
        public boolean isPlaying() {
            if (released)
                throw new IllegalStateException("This YouTubePlayer has been released");
            return playing;
        }
    }
}
