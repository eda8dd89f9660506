package com.valvoria.ui.containers.scroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PullToFilterListView for any kind of rows: the type parameter is left free so lists of
 * settings or action sheet entries can use it too.
 *
 * @param <T> the type of data shown
 * @see PullToFilterListView
 */
@SuppressWarnings("rawtypes")
public class LazyListView<T> extends PullToFilterListView {

    public LazyListView( final Context context ) {
        super( context );
    }

    public LazyListView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }
}
