package com.valvoria.ui;

import android.os.Bundle;

/**
 * Standard hooks to emulate some of the fragment lifecycle methods on views that can be embeded on a fragment's layout.
 * E.G., Fragments that hold an Home View, Footer View, etc..
 */
public abstract class FragmentViewLifeCycleEmulator {

    /**
     * These are hooks for the host fragment to call; nothing in this class calls them.
     */
    public abstract void onStarted(Bundle savedInstanceState);
    public abstract void onStop(Bundle savedInstanceState);
    public abstract void onDestroy();
}
