/*
 * Plays a preloaded video ad full screen on a SurfaceView and turns taps on it into a link or
 * store launch. onCreate takes a one-shot callback from SharedMethodVideo, reports "ON_SHOW" to
 * it, and reads the tap target from the "Extra1" extra. InitMediaPlayer then borrows the
 * MediaPlayer held by VideoLoader's current instance. Playback starts only once the surface exists
 * and pauses when the surface is destroyed. The close button, back press and video taps all report
 * "ON_CLOSE" and finish, and onDestroy releases the player and drops the callback.
 */
package com.mivifen.ads.HouseAds;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivifen.ads.Analistic.Stuff;
import com.mivifen.ads.Analistic.YandexAnalistic;
import com.mivifen.ads.listener.SharedHouseInterCallback;
import com.mivifen.house.R;

import timber.log.Timber;

public class VideoRewardActivity extends AppCompatActivity {
    private SharedHouseInterCallback sharedCallback;
    private String packageName;
    private SurfaceView surfaceView;
    private TextView textRemain;
    private CountDownTimer timer;
    private MediaPlayer mediaPlayer;
    int vid_length;
    int vid_rem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_video_potrait);
        // The shared context is used once: it is kept only if it implements
        // SharedHouseInterCallback, and it is freed either way, so the singleton holds no
        // reference to it once this screen has started.
        if (SharedMethodVideo.getInstance().contextAssigned()) {
            if (SharedMethodVideo.getInstance().getContext() instanceof SharedHouseInterCallback)
                sharedCallback = (SharedHouseInterCallback) SharedMethodVideo.getInstance().getContext();
            SharedMethodVideo.getInstance().freeContext();
        }

        if (sharedCallback != null) {
            sharedCallback.setSharedData("ON_SHOW");
        }

        // The value is either a full http(s) URL or a bare package name, and it must be non-null
        // because the click handler calls startsWith on it.
        packageName = getIntent().getStringExtra("Extra1");

        if (timer != null)
            timer.cancel();

        surfaceView = findViewById(R.id.surfaceView);
        textRemain = findViewById(R.id.textRemain);

        ImageView ButtonClose = findViewById(R.id.button_close);
        ButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedCallback != null) {
                    sharedCallback.setSharedData("ON_CLOSE");
                }
                finish();
            }
        });

        InitMediaPlayer();

        // InitMediaPlayer returns early when no loader instance exists, leaving mediaPlayer and
        // timer null; this check then closes the screen, which is why onDestroy and
        // surfaceDestroyed null-check both.
        if (VideoLoader.getCurrentInstance() == null)
            finish();


    }

    private void InitMediaPlayer() {
        if (VideoLoader.getCurrentInstance() == null) {
            return;
        }
        mediaPlayer = VideoLoader.getCurrentInstance().getMediaPlayer();
        // Duration and position are read once here. The countdown below runs for the full duration
        // in one-second ticks and only logs, so it does not limit playback.
        vid_length = mediaPlayer.getDuration();
        vid_rem = mediaPlayer.getCurrentPosition();
        timer = new CountDownTimer(vid_length, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Timber.d("Tick " + millisUntilFinished);
            }

            @Override
            public void onFinish() {

            }
        };

        mediaPlayer.setLooping(false);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Playback is tied to the surface. The player is attached to the new holder, and
                // it and the countdown start only if the player is not already playing. Recreating
                // the surface after a pause therefore resumes the player where it stopped, while
                // the countdown starts over from the full length.
                mediaPlayer.setDisplay(surfaceHolder);

                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    timer.start();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Timber.e("Surface destroyed");
                // The display is detached and playback paused before the surface goes away; any
                // exception here is sent to YandexAnalistic instead of crashing the activity.
                if (mediaPlayer != null)
                    try {
                        mediaPlayer.setDisplay(null);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                        YandexAnalistic.SendError(Stuff.HouseAds, e);
                    }
                if (timer != null)
                    timer.cancel();

            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YandexAnalistic.SendEvent(Stuff.HouseAds, "VideoClick", packageName);
                // An http prefix means a web URL: a specific browser package is tried first via
                // resolveActivity, otherwise any handler for the URL opens it.
                if (packageName.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(packageName)));
                    }
                    finish();
                    if (sharedCallback != null) {
                        sharedCallback.setSharedData("ON_CLOSE");
                    }
                } else {
                    // Otherwise the string is treated as a package name. The market: scheme opens
                    // a store app, and if none handles it, ActivityNotFoundException falls back to
                    // the store's web page, e.g. id=com.example.app.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                        if (sharedCallback != null) {
                            sharedCallback.setSharedData("ON_CLOSE");
                        }
                        finish();

                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        finish();
                        if (sharedCallback != null) {
                            sharedCallback.setSharedData("ON_CLOSE");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the player obtained from VideoLoader and nulls it so later callbacks skip it;
        // the timer is cancelled so no tick outlives the activity.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null)
            timer.cancel();
        sharedCallback = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button. finish() only schedules teardown, so sharedCallback
        // is still set when ON_CLOSE is reported after it.
        finish();
        if (sharedCallback != null)
            sharedCallback.setSharedData("ON_CLOSE");
    }
}
