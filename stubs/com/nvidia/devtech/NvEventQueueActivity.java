// Stand-in for the game engine's activity (the native engine is not rebuilt here): an Activity that
// remembers the running instance; switchWeapon() stands for the engine's native call and logs it.
package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NvEventQueueActivity extends Activity {
    private static NvEventQueueActivity sInstance;

    public static NvEventQueueActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    public void switchWeapon() {
        Log.i("NvEventQueueActivity", "switchWeapon");
    }
}
