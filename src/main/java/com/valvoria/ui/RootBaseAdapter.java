/*
 * Base list adapter that adds start, stop and destroy hooks; start and stop receive a saved-state
 * Bundle.
 */
package com.valvoria.ui;

import android.os.Bundle;
import android.widget.BaseAdapter;

public abstract class RootBaseAdapter extends BaseAdapter {
    public abstract void start(Bundle savedInstanceState);
    public abstract void stop(Bundle savedInstanceState);
    public abstract void destroy();
}
