/*
 * Shows the first-download screen. It registers itself as Config.currentContext and sets
 * Config.loadType to GAME before any tap. The download button opens LoadActivity only when
 * Events.isGameConfigLoaded is true, so taps before that do nothing, and back only logs.
 */
package com.ixbevia.game.launcher.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbevia.game.R;
import com.ixbevia.game.launcher.Config;
import com.ixbevia.game.launcher.Events;
import com.ixbevia.game.launcher.utils.Utils;

public class PreLoadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_load);

        // Set main context
        Config.currentContext = this;

        // Variable's
        TextView downloadBtn = findViewById(R.id.brp_launcher_pre_load_download);

        // Set event action
        Config.loadType = Config.eLoadType.GAME;
        downloadBtn.setOnClickListener(view -> runOnUiThread(() -> {
            if (Events.isGameConfigLoaded()) Utils.changeActivity(new LoadActivity());
        }));
    }

    @Override
    public void onBackPressed() {
        Log.i("PreLoadActivity", "onBackPressed");
    }
}
