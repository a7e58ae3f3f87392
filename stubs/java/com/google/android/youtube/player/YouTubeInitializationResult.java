// Stand-in for the YouTube Android Player API's YouTubeInitializationResult.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
    SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, NETWORK_ERROR;

    //a dialog whose button sends the user to the YouTube app's store page to put the service right
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        // The message is only the constant's name, and the button always opens the store page,
        // whatever the error.
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage(name())
                .setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + YouTubePlayerView.YOUTUBE_PACKAGE)), requestCode);
                    }
                })
                .create();
    }
}
