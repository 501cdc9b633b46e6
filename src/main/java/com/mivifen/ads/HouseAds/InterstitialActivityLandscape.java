/*
 * Shows a full-screen house interstitial as a single image over a transparent window, using the
 * landscape layout. onCreate takes the listener stored in the SharedMethode singleton, frees that
 * slot and reports ON_SHOW, then loads the image URL from "Extra2" and reads the click target from
 * "Extra1". Tapping the image logs an analytics event and opens the target in a browser or store
 * app. The close button and Back only finish the activity. Every exit path reports ON_CLOSE to the
 * same listener, and onDestroy then drops it.
 */
package com.mivifen.ads.HouseAds;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivifen.ads.Analistic.Stuff;
import com.mivifen.ads.Analistic.YandexAnalistic;
import com.mivifen.ads.listener.SharedHouseInterCallback;
import com.mivifen.house.R;
import com.squareup.picasso.Picasso;

public class InterstitialActivityLandscape extends AppCompatActivity {
        /**
         * Click target read from "Extra1": a web address when it begins with "http", otherwise a
         * store package id.
         */
        private String packageName;
        /**
         * Listener obtained in onCreate; stays null when no context was assigned or the context
         * does not implement SharedHouseInterCallback, which is why every notification is
         * null-checked.
         */
        private SharedHouseInterCallback sharedCallback;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);


                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                setContentView(R.layout.house_landscape_interstitial);

                // The stored context is freed right after it is read, even when it is not a
                // callback. A later launch without a fresh assignment therefore gets no listener.
                if (SharedMethode.getInstance().contextAssigned()) {
                        if (SharedMethode.getInstance().getContext() instanceof SharedHouseInterCallback) {
                                sharedCallback = (SharedHouseInterCallback) SharedMethode.getInstance().getContext();
                        }
                        SharedMethode.getInstance().freeContext();
                }
                // notify show
                if (sharedCallback != null) {
                        sharedCallback.setSharedData("ON_SHOW");
                }


                ImageView img = findViewById(R.id.image);
                ImageView close = findViewById(R.id.button_close);


                String link = getIntent().getStringExtra("Extra2");
                packageName = getIntent().getStringExtra("Extra1");
                // Picasso loads the image asynchronously and fills the view when it arrives.
                Picasso.get().load(link).into(img);



                img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                YandexAnalistic.SendEvent(Stuff.HouseAds, "InterClick", packageName);
                                if (packageName.startsWith("http")) {
                                        Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                                        // Chrome is tried first. When no activity resolves for
                                        // that package, a plain VIEW intent lets the system choose
                                        // any handler.
                                        chromeIntent.setPackage("com.android.chrome");
                                        if (chromeIntent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(chromeIntent);
                                        } else {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
                                        }

                                        // finish() only schedules the close, so sharedCallback is
                                        // still set when ON_CLOSE is sent just after it; onDestroy
                                        // clears it later.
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


                close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                finish();
                                if (sharedCallback != null) {
                                        sharedCallback.setSharedData("ON_CLOSE");
                                }
                        }
                });
        }

        @Override
        protected void onDestroy() {
                // Drops the reference to the listener object obtained in onCreate once the
                // activity is gone.
                sharedCallback = null;
                super.onDestroy();
        }

        @Override
        public void onBackPressed() {
                finish();
                if (sharedCallback != null) {
                        sharedCallback.setSharedData("ON_CLOSE");
                }
        }
}
