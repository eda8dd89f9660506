package com.valvoria.ui.containers.scroll;

import android.content.Context;
import android.util.AttributeSet;

import com.valvoria.common.external.ui.widgets.list.editable.DragSortListView;
import com.valvoria.common.services.music.MusicObject;

/**
 * Shows a list of data which can be dragged and dropped to new locations.<br>
 * Dragging is disabled by default.
 *
 * @param <D> Type of our data
 * @see DragSortListView
 */
public class EditableLazyListView<D extends MusicObject> extends DragSortListView<D> {

    /**
     * See {@link View#View(Context)}
     */
    public EditableLazyListView( final Context context ) {
        this( context, null );
    }

    /**
     * See {@link View#View(Context, AttributeSet)}
     */
    public EditableLazyListView( final Context context, final AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    /**
     * See {@link View#View(Context, AttributeSet, int)}
     */
    public EditableLazyListView( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
        // Dragging starts disabled so the list only reorders after a caller turns it on with
        // setDragEnabled( true ). All three constructors reach this line.
        this.setDragEnabled( false );
    }

}
