/*
 * Three spinners and a start button. Tapping start returns their current selections as strings and
 * closes the screen. Backing out leaves Android's default cancelled result, which carries no
 * extras.
 */
package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.solrivan.mobile.R;

/**
 * Lets the user configure a prepared download; returns RESULT_OK with the chosen "video_quality",
 * "audio_selection" and "subtitle_selection" that IbakaDownloader applies to the download model.
 */
public class DownloadConfiguration extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_configuration);
        findViewById(R.id.start_download).setOnClickListener(v -> {
            // All three extras are always present in this result.
            setResult(RESULT_OK, new Intent()
                    .putExtra("video_quality", selected(R.id.video_quality))
                    .putExtra("audio_selection", selected(R.id.audio_selection))
                    .putExtra("subtitle_selection", selected(R.id.subtitle_selection)));
            finish();
        });
    }

    private String selected(int spinnerId) {
        // String.valueOf turns a spinner's null selection into the text "null" instead of
        // throwing.
        return String.valueOf(((Spinner) findViewById(spinnerId)).getSelectedItem());
    }
}
