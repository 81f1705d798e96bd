/*
 * Plays the file named by the "path" extra in a VideoView, with a MediaController attached for
 * play, pause and seeking. Playback starts as soon as the screen is created.
 */
package com.galnevel.in.sewellsplay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galnevel.in.sewellsplay.R;

/**
 * Plays a downloaded video file (extra "path") with the standard playback controls.
 */
public class ActivityVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
