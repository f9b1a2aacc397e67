/*
 * Streams a tip video in a VideoView with media controls, showing a loading dialog until the
 * player is prepared. Without an active connection it shows a toast and finishes at once. The
 * title and URL come from the launching intent on first creation, or from the saved state on
 * re-creation. The playback position is stored when state is saved and read back on restore, and
 * the prepared listener seeks to that position before starting, so a rotation resumes near where
 * playback stopped.
 */
package com.draravan.cfpapp.views.tips;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.analytics.core.CFPAnalytics;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsAccessor;
import com.draravan.cfpapp.analytics.core.CFPAnalyticsScreen;

/**
 * Activity for playing a video in the Tips area of the app.
 */
public class TipsVideoActivity extends Activity {
    private VideoView vidView;
    private MediaController vidControl;
    private int position = 0; // this gets set when the video is paused for saving state on rotation.

    private String mTipTitle;
    private String mUrl;

    private final String TITLE_INTENT_STRING = "title";
    private final String URL_INTENT_STRING = "url";

    private CFPAnalytics cfpAnalytics = CFPAnalyticsAccessor.getInstance();
    private static final String TAG = "TipsVideoActivity";

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cfpAnalytics = CFPAnalyticsAccessor.getInstance();

        setContentView(R.layout.activity_tips_custom);

        // Leaves before any player or dialog is created, so offline launches end with just the
        // toast.
        if(!isNetworkAvailable()){
            Toast toast = Toast.makeText(this, "Viewing this requires an internet connection.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            this.finish();
            return;
        }

        // Saved state takes priority over the intent, so a re-created activity keeps the same tip
        // even if its intent differs.
        if (savedInstanceState == null) {
            mTipTitle = getIntent().getStringExtra(TITLE_INTENT_STRING);
            mUrl = getIntent().getStringExtra(URL_INTENT_STRING);
        }  else { // if the activity was being recreated after saving its state, bring back the tip and url
            mTipTitle = savedInstanceState.getString(TITLE_INTENT_STRING);
            mUrl = savedInstanceState.getString(URL_INTENT_STRING);
        }

        setContentView(R.layout.activity_tips_video);

        vidView = (VideoView)findViewById(R.id.videoTips);

        // Setup viewer with vid address
        Uri vidUri = Uri.parse(mUrl);
        vidView.setVideoURI(vidUri);

        // Create progress dialog to show progress and block access to the full screen buttons
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(mTipTitle);
        progressDialog.setMessage("Loading...");
        // Cancelable lets the user dismiss the dialog with back, but loading continues and
        // playback still starts once the player is prepared.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Play the video when ready
        vidControl = new MediaController(this);
        vidControl.setAnchorView(vidView);
        vidView.setMediaController(vidControl);
        vidView.requestFocus();
        // Preparation finishes asynchronously, so the dialog stays up and the position is applied
        // only after this callback runs.
        vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                // The position is 0 on a fresh launch, so playback starts from the beginning
                // unless it was restored or saved earlier.
                vidView.seekTo(position);
                vidView.start();
                vidControl.show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing when the activity is destroyed would leak its window, for example
        // when leaving before the video is ready.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cfpAnalytics.tagScreen(this, CFPAnalyticsScreen.FAIR_TIP_VIDEO);
        // The tip title goes with the event, so each video is counted under its own name.
        cfpAnalytics.logTipsScreenViewed(CFPAnalyticsScreen.FAIR_TIP_VIDEO, mTipTitle);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Store current position
        savedInstanceState.putInt("Position", vidView.getCurrentPosition());
        savedInstanceState.putString(TITLE_INTENT_STRING, mTipTitle);
        savedInstanceState.putString(URL_INTENT_STRING, mUrl);
        // Also kept in the field, so a later onPrepared in this same instance resumes from here.
        position = vidView.getCurrentPosition();
        vidView.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This sets the field that onPrepared seeks to, as well as seeking right away.
        position = savedInstanceState.getInt("Position");
        vidView.seekTo(position);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network or one that is not connected both count as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
