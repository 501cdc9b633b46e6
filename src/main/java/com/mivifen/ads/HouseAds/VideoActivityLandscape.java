/*
 * Plays a house video ad full screen on a SurfaceView, using the MediaPlayer held by the current
 * VideoLoader instance rather than creating one. onCreate takes the listener stored in the
 * SharedMethodVideo singleton, frees that slot and reports ON_SHOW, then wires the close button
 * and calls InitMediaPlayer. When no VideoLoader instance exists, nothing is attached and the
 * activity finishes straight away. The surface callback attaches and starts the player when the
 * surface appears, and detaches and pauses it when the surface goes. Video taps, close and Back
 * all report ON_CLOSE, and onDestroy releases the player.
 */
package com.mivifen.ads.HouseAds;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivifen.ads.Analistic.Stuff;
import com.mivifen.ads.Analistic.YandexAnalistic;
import com.mivifen.ads.listener.SharedHouseInterCallback;
import com.mivifen.house.R;

import timber.log.Timber;

public class VideoActivityLandscape extends AppCompatActivity {

        /**
         * Player borrowed from VideoLoader in InitMediaPlayer; onDestroy releases it and sets the
         * field to null.
         */
        private MediaPlayer mediaPlayer;
        private String packageName;
        /**
         * Listener from the shared slot; null when none was assigned or the context does not
         * implement SharedHouseInterCallback.
         */
        private SharedHouseInterCallback sharedCallback;
        /**
         * Kept as a field because InitMediaPlayer, which runs later in onCreate, attaches the
         * surface callback and the click listener to it.
         */
        private SurfaceView surfaceView;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                setContentView(R.layout.house_video_potrait);

                // The context is freed once read, whether or not it implements the callback, so
                // each assignment serves only one activity.
                if (SharedMethodVideo.getInstance().contextAssigned()) {
                        if (SharedMethodVideo.getInstance().getContext() instanceof SharedHouseInterCallback) {
                                sharedCallback = (SharedHouseInterCallback) SharedMethodVideo.getInstance().getContext();
                        }
                        SharedMethodVideo.getInstance().freeContext();
                }

                // notify show
                if (sharedCallback != null) {
                        sharedCallback.setSharedData("ON_SHOW");
                }

                // Only the click target is read here; no "Extra2" image link is used, since the
                // video comes from VideoLoader.
                packageName = getIntent().getStringExtra("Extra1");

                surfaceView = findViewById(R.id.surfaceView);
                ImageView close = findViewById(R.id.button_close);
                // Sends ON_CLOSE before calling finish(). The listener is still set either way,
                // because finish() does not destroy the activity synchronously.
                close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (sharedCallback != null) {
                                        sharedCallback.setSharedData("ON_CLOSE");
                                }
                                finish();
                        }
                });

                // Both InitMediaPlayer and this check read VideoLoader.getCurrentInstance(). When
                // it is null, no player or listeners are set up and the activity closes without
                // playing.
                InitMediaPlayer();
                if(VideoLoader.getCurrentInstance() == null)
                        this.finish();
        }

        /**
         * Takes the loader's player and attaches playback to the surface lifecycle. It also makes
         * the video itself a click target.
         */
        private void InitMediaPlayer() {
                if (VideoLoader.getCurrentInstance() == null) return;

                mediaPlayer = VideoLoader.getCurrentInstance().getMediaPlayer();

                // The player can only render once the surface exists, so attaching the display and
                // starting playback wait for surfaceCreated instead of running in onCreate.
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                                mediaPlayer.setDisplay(holder);

                                // The isPlaying check avoids calling start() again on a player
                                // that is already running when a surface is created.
                                if (mediaPlayer.isPlaying() == false) {
                                        mediaPlayer.start();
                                }
                        }

                        @Override
                        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                        }

                        @Override
                        public void surfaceDestroyed(SurfaceHolder holder) {
                                Timber.e("Surface destroyed");
                                if (null != mediaPlayer) {
                                        try {
                                                mediaPlayer.setDisplay(null);

                                                if (mediaPlayer.isPlaying()) {
                                                        mediaPlayer.pause();
                                                }
                                        } catch (Exception exc) {
                                                YandexAnalistic.SendError(Stuff.HouseAds, exc);
                                        }
                                }
                        }
                });

                surfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                YandexAnalistic.SendEvent(Stuff.HouseAds, "VideoClick", packageName);
                                if (packageName.startsWith("http")) {
                                        Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                                        // Chrome is preferred; if that package has no matching
                                        // activity, a generic VIEW intent lets the system pick a
                                        // browser.
                                        chromeIntent.setPackage("com.android.chrome");
                                        if (chromeIntent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(chromeIntent);
                                        } else {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
                                        }

                                        if (sharedCallback != null) {
                                                sharedCallback.setSharedData("ON_CLOSE");
                                        }
                                        finish();
                                } else {
                                        try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                                if (sharedCallback != null) {
                                                        sharedCallback.setSharedData("ON_CLOSE");
                                                }
                                                finish();
                                        } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                                if (sharedCallback != null) {
                                                        sharedCallback.setSharedData("ON_CLOSE");
                                                }
                                                finish();

                                        }
                                }
                        }
                });
        }

        @Override
        protected void onDestroy() {
                if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                }
                // Drops the reference to the listener object taken from the shared slot.
                sharedCallback = null;
                super.onDestroy();
        }

        @Override
        public void onBackPressed() {

                // notify to close
                if (sharedCallback != null) {
                        sharedCallback.setSharedData("ON_CLOSE");
                }

                this.finish();
        }
}
