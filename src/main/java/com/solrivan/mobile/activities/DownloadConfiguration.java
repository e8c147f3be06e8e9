package com.solrivan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solrivan.mobile.R;

/**
 * Lets the user configure a prepared download: the video quality, the audio and the subtitles to
 * keep. Download returns them (video_quality, audio_selection, subtitle_selection) with RESULT_OK;
 * Cancel returns RESULT_CANCELED.
 */
public class DownloadConfiguration extends BaseActivity {

    private Spinner videoQuality, audio, subtitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_configuration);
        videoQuality = choices(R.id.video_quality, "Highest", "HD", "SD", "Lowest");
        audio = choices(R.id.audio_selection, "All", "English", "None");
        subtitles = choices(R.id.subtitle_selection, "All", "English", "None");
        findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.download_btn).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra("video_quality", (String) videoQuality.getSelectedItem())
                    .putExtra("audio_selection", (String) audio.getSelectedItem())
                    .putExtra("subtitle_selection", (String) subtitles.getSelectedItem()));
            finish();
        });
    }

    private Spinner choices(int id, String... items) {
        Spinner spinner = findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
        return spinner;
    }
}
