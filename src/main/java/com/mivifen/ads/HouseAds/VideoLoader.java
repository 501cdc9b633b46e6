package com.mivifen.ads.HouseAds;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Loads a video address into a MediaPlayer for the next video screen. The player is prepared
 * asynchronously, and the loader becomes the current instance once it is ready. The screen that
 * takes the player releases it.
 */
public class VideoLoader {
    private static VideoLoader currentInstance;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public VideoLoader(String url) throws IOException {
        mediaPlayer.setDataSource(url);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                currentInstance = VideoLoader.this;
            }
        });
        mediaPlayer.prepareAsync();
    }

    /** The loaded video, or null while none is ready. */
    public static VideoLoader getCurrentInstance() {
        return currentInstance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
