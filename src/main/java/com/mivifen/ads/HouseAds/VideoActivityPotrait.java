/*
 * Plays a house video ad full screen in portrait, driving the MediaPlayer owned by the current
 * VideoLoader instance through a SurfaceView. onCreate takes the listener stored in the
 * SharedMethodVideo singleton, frees that slot and reports ON_SHOW. It then finds the views, wires
 * the close button and calls InitMediaPlayer, finishing at once when VideoLoader has no current
 * instance. Playback starts and loops when the surface is created, and pauses when the surface is
 * destroyed. Tapping either the video or the separate button logs an analytics event and opens the
 * "Extra1" target. Every exit reports ON_CLOSE, and onDestroy releases the player.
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
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivifen.ads.Analistic.Stuff;
import com.mivifen.ads.Analistic.YandexAnalistic;
import com.mivifen.ads.listener.SharedHouseInterCallback;
import com.mivifen.house.R;

import timber.log.Timber;

public class VideoActivityPotrait extends AppCompatActivity {
        /**
         * Taken from VideoLoader in InitMediaPlayer rather than created here; onDestroy releases
         * it and sets the field to null, after which the surface callback skips it.
         */
        private MediaPlayer mediaPlayer;
        /**
         * Click target from "Extra1": a web address when it begins with "http", otherwise a
         * package id for the store.
         */
        private String packageName;
        /**
         * Listener from the shared slot; null when none was assigned or it does not implement
         * SharedHouseInterCallback, so all notifications are guarded.
         */
        private SharedHouseInterCallback sharedCallback;
        /**
         * Stored so InitMediaPlayer can attach the surface callback and a click listener after
         * onCreate has found the view.
         */
        private SurfaceView surfaceView;
        /**
         * Second click target next to the video; InitMediaPlayer gives it the same handler as the
         * surface.
         */
        private Button btn;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                setContentView(R.layout.house_video_potrait);

                // Freeing the context immediately after reading it means the listener belongs to
                // this activity only. A context of another type is discarded too.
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

                // Only the click target is read; the video itself comes from VideoLoader, not from
                // the intent.
                packageName = getIntent().getStringExtra("Extra1");
                surfaceView = findViewById(R.id.surfaceView);

                btn = findViewById(R.id.videobtn);

                ImageView close = findViewById(R.id.button_close);
                // Reports ON_CLOSE first and then finishes. Because finish() is not synchronous,
                // the listener is still set in either order.
                close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (sharedCallback != null) {
                                        sharedCallback.setSharedData("ON_CLOSE");
                                }
                                finish();
                        }
                });

                // InitMediaPlayer and the check below both depend on
                // VideoLoader.getCurrentInstance(). A null instance means no player, no surface
                // callback and no click handlers, and the activity closes.
                InitMediaPlayer();
                if(VideoLoader.getCurrentInstance() == null)
                        this.finish();
        }

        /**
         * Connects the loader's player to this activity's surface and installs identical click
         * handling on the surface and the button. It does nothing when VideoLoader has no current
         * instance.
         */
        private void InitMediaPlayer() {
                if (VideoLoader.getCurrentInstance() == null) return;

                mediaPlayer = VideoLoader.getCurrentInstance().getMediaPlayer();

                // Display and start wait for surfaceCreated because the player cannot draw before
                // the surface exists.
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                                mediaPlayer.setDisplay(holder);

                                // start() is skipped when the player is already running, so a
                                // re-created surface does not restart it. setLooping(true) makes
                                // the ad replay from the beginning instead of stopping at the end.
                                if (mediaPlayer.isPlaying() == false) {
                                        mediaPlayer.start();
                                        mediaPlayer.setLooping(true);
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

                btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                YandexAnalistic.SendEvent(Stuff.HouseAds, "VideoClick", packageName);
                                if (packageName.startsWith("http")) {
                                        Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                                        // Chrome is preferred. When no activity resolves for that
                                        // package, a generic VIEW intent lets the system pick a
                                        // handler.
                                        chromeIntent.setPackage("com.android.chrome");
                                        if (chromeIntent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(chromeIntent);
                                        } else {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
                                        }

                                        // The web branch finishes before notifying, while the
                                        // store branches notify first. The listener is still
                                        // assigned in both cases because onDestroy runs later.
                                        finish();
                                        if (sharedCallback != null) {
                                                sharedCallback.setSharedData("ON_CLOSE");
                                        }
                                } else {
                                        try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                                if (sharedCallback != null) {
                                                        sharedCallback.setSharedData("ON_CLOSE");
                                                }
                                                finish();
                                        } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                                finish();
                                                if (sharedCallback != null) {
                                                        sharedCallback.setSharedData("ON_CLOSE");
                                                }

                                        }
                                }
                        }
                });

                // Same handler as the button, so a tap anywhere on the video also logs
                // "VideoClick" and opens the target.
                surfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                YandexAnalistic.SendEvent(Stuff.HouseAds, "VideoClick", packageName);
                                if (packageName.startsWith("http")) {
                                        Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                                        // Tries Chrome, then falls back to a plain VIEW intent
                                        // when that package cannot handle the URL.
                                        chromeIntent.setPackage("com.android.chrome");
                                        if (chromeIntent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(chromeIntent);
                                        } else {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
                                        }

                                        finish();
                                        if (sharedCallback != null) {
                                                sharedCallback.setSharedData("ON_CLOSE");
                                        }
                                } else {
                                        try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                                if (sharedCallback != null) {
                                                        sharedCallback.setSharedData("ON_CLOSE");
                                                }
                                                finish();
                                        } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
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
                this.finish();

                // notify to close
                if (sharedCallback != null) {
                        sharedCallback.setSharedData("ON_CLOSE");
                }
        }
}
