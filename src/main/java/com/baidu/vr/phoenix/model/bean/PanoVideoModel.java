package com.baidu.vr.phoenix.model.bean;

import android.media.MediaPlayer;

import androidx.annotation.Keep;

/**
 * A panorama video. The host sets the source on this model's player; PanoView hands it the
 * renderer's surface.
 */
@Keep
public class PanoVideoModel extends ResourceModel {
    private final transient MediaPlayer mediaPlayer = new MediaPlayer();

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
