/*
 * The game's activity: once the engine activity's own onCreate has run, it shows the hud layout
 * and then builds the Hud on this activity, kept public in mHud for callers.
 */
package com.ixbevia.game;

import android.os.Bundle;

import com.ixbevia.game.custom.main.Hud;
import com.nvidia.devtech.NvEventQueueActivity;

/**
 * The game screen: the engine's activity with the HUD laid over it.
 */
public class GTASA extends NvEventQueueActivity {
    public Hud mHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hud);
        mHud = new Hud(this);
    }
}
