/*
 * Shows a full-screen house interstitial image in portrait layout over a transparent window. On
 * creation it takes the listener left in the SharedMethode singleton, releases that slot and sends
 * ON_SHOW. It then loads the picture from the "Extra2" URL and keeps "Extra1" as the click target.
 * An image tap records an analytics event and sends the user to a browser or the store. The close
 * button and Back just finish. All three exits report ON_CLOSE to the listener, which onDestroy
 * clears.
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

import timber.log.Timber;

public class InterstitialActivityPotrait extends AppCompatActivity {
        /**
         * Value of "Extra1": treated as a URL when it starts with "http" (which also covers
         * "https"), otherwise as an app package id for the store.
         */
        private String packageName;
        /**
         * Set only when the shared context implements SharedHouseInterCallback; otherwise null,
         * and each setSharedData call is skipped.
         */
        private SharedHouseInterCallback sharedCallback;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);


                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                setContentView(R.layout.house_interstitial_potrait);

                // Reading and then freeing the shared context hands the listener to this one
                // activity. A context of another type is discarded as well.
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
                // Picasso fetches the image in the background and sets it on the view once loaded.
                Picasso.get().load(link).into(img);



                img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                YandexAnalistic.SendEvent(Stuff.HouseAds, "InterClick", packageName);
                                if(packageName.startsWith("http"))
                                {
                                        Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                                        // Restricting the intent to Chrome is only a preference.
                                        // If that package does not resolve, a generic VIEW intent
                                        // goes to whatever handles the URL.
                                        chromeIntent.setPackage("com.android.chrome");
                                        if (chromeIntent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(chromeIntent);
                                        } else {
                                                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(packageName)));
                                        }

                                        // finish() does not destroy the activity immediately, so
                                        // the listener is still assigned when ON_CLOSE follows.
                                        finish();
                                        if (sharedCallback != null) {
                                                sharedCallback.setSharedData("ON_CLOSE");
                                        }
                                }else
                                {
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
                // Logged after all listeners are attached, at the end of setup.
                Timber.v("OnCreate");
        }

        @Override
        protected void onDestroy() {
                // Releases the reference to the listener object that onCreate took from the shared
                // slot.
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
