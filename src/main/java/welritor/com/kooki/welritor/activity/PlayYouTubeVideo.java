/*
 * Plays one YouTube video full screen with an overlay toolbar that hides itself while the video
 * plays. onCreate reads the video id from the intent URL, keeping a default when that fails, and
 * initializes the player view. On success the player loads the video and a 30-second timer hides
 * the toolbar on each tick unless the user brought it back. Taps on the layout toggle the toolbar
 * only while the video plays. The done button, onStop and onDestroy each release the player and
 * cancel the timer.
 */
package welritor.com.kooki.welritor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.WelriTor;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class PlayYouTubeVideo extends YouTubeBaseActivity {

    YouTubePlayerView playerView;
    String logTag = "PlayYouTubeVideo";
    String videoId = "fhWaJi1Hsfo";
    RelativeLayout mainLayout;
    Button doneButton;
    private RelativeLayout toolbar;
    /**
     * Set when a tap reveals the toolbar during playback, so timer ticks stop hiding it. Nothing
     * resets it, though the timer's finish still hides the toolbar.
     */
    Boolean toolbarShownByUser = false;
    /**
     * Null until initialization succeeds, and again after onStop; every use checks for null first.
     */
    YouTubePlayer player = null;
    VideoHideTimer hideTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_you_tube_video);
        //initialize the toolbar
        toolbar = (RelativeLayout)findViewById(R.id.toolbar_youtube);

        //draw the status bar translucent over the layout

        if(Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //initialize the entire layout
        mainLayout = (RelativeLayout)findViewById(R.id.youtube_main_layout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while paused, stopped or before the player exists change nothing.
                if(player!= null && player.isPlaying()){
                    WelriTor.logDebug(logTag,"Video Playing");
                    if(toolbar.getVisibility() == View.VISIBLE){
                        toolbar.setVisibility(View.GONE);
                    }

                    else{
                        toolbarShownByUser = true;
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        //set the back arrow listener
        doneButton = (Button)findViewById(R.id.done_youtube);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releasing and cancelling before finish means the timer cannot touch the toolbar
                // after the user leaves.
                if(player != null)
                    player.release();
                if(hideTimer != null)
                    hideTimer.cancel();
                finish();
            }
        });

        playerView = (YouTubePlayerView)findViewById(R.id.youtube_view);
        Bundle bundle = getIntent().getExtras();
        // This takes the text after the first '=' in video_url, e.g. "watch?v=abc" gives "abc" and
        // "a?v=x&t=5" gives "x", cut at '&'. Missing extras, a missing URL or no '=' throws, which is
        // caught, so the default id is kept.
        try{
            String url = bundle.getString("video_url");
            String video_id = url.split("=")[1];
            video_id = video_id.split("&")[0];
            videoId =  video_id;
        }catch (Exception e){
            WelriTor.logDebug(logTag,"error:"+e.toString());
        }
        YouTubePlayer.OnInitializedListener initializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                player = youTubePlayer;
                // A restored player keeps its own video and position, so the video is queued and
                // loaded only on a fresh start. loadVideo also begins playback, which the timer
                // needs before it will hide the toolbar.
                if(!wasRestored) {
                    player.cueVideo(videoId);
                    player.loadVideo(videoId);
                }
                // A new timer starts on every successful initialization. hideTimer holds only the
                // newest, which is the one later cancelled.
                hideTimer = new VideoHideTimer();
                hideTimer.start();
            }
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
                // A missing, disabled or outdated YouTube service can be fixed by the user through
                // a dialog. Any other error only shows a toast with its name.
                if(isUserRecoverableErrorCode(error)) {
                    showErrorDialog(error);
                } else {
                    String errorMessage = String.format("error message: %s", error.toString());
                    Toast.makeText(PlayYouTubeVideo.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        };
        //check the developer key, then initialize the player view with it
        playerView.initialize("YOUR_YOUTUBE_API_KEY", initializedListener);
    }


    private boolean isUserRecoverableErrorCode(YouTubeInitializationResult errorCode) {
        switch(errorCode) {
            case SERVICE_MISSING:
            case SERVICE_DISABLED:
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows a dialog that lets the user resolve a recoverable initialization error.
     */
    private void showErrorDialog(YouTubeInitializationResult errorReason) {
        errorReason.getErrorDialog(this, 1).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onStop ran first, player is already null, so this path does not release it a second
        // time.
        if(player != null)
            player.release();
        if(hideTimer != null)
            hideTimer.cancel();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onStop() {
        super.onStop();
        if(player != null)
            player.release();
        // A released player may not be used again, so taps on return do nothing.
        player = null;
        if(hideTimer != null)
            hideTimer.cancel();
    }

    //hides the toolbar while the video plays, ticking every second for 30 seconds
    private final class VideoHideTimer extends CountDownTimer {

        VideoHideTimer(){
            super(30000,1000);
        }
        @Override
        public void onFinish() {
            // Whether or not the user showed it, the toolbar is hidden once the 30 seconds end.
            if(toolbar.getVisibility() == View.VISIBLE){
                toolbar.setVisibility(View.GONE);}
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Any exception from the player checks is printed and ignored, so one tick cannot
            // crash the activity.
            try{
                if(player!= null && player.isPlaying()){
                    if(!toolbarShownByUser){
                        if(toolbar.getVisibility() == View.VISIBLE)
                            toolbar.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
