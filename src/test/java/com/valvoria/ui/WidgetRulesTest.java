/*
 * Drives real widgets under Robolectric and checks three behaviours. A drag-sort list drops rows
 * only when dragged by the handle with drag enabled. A three-page flow wraps in circular mode and
 * stops at its ends otherwise. A menu keeps its resource order and sorts added items by order.
 * Helpers synthesize touch events and frame ticks, and small inline adapters record what the
 * widgets report so each test can compare it with an expected list.
 */
package com.valvoria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvoria.common.external.ui.widgets.list.editable.DragSortListView;
import com.valvoria.common.external.ui.widgets.list.editable.SimpleFloatViewManager;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.ui.bar.action.SimpleMenu;
import com.valvoria.ui.containers.scroll.EditableLazyListView;
import com.valvoria.ui.containers.scroll.horizontal.list.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.sapo.mobile.android.musicbox.R;
import pt.sapo.mobile.android.musicbox.Screens;

/**
 * Rules of the app's widgets that jobs rest on: drag reorder of editable lists, the circular
 * banner flow and the action bar's menu order.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Row height and handle width in pixels; the handle is a ROW-sized square at the right end of
     * each row.
     */
    private static final int ROW = 60;

    /** A list adapter as the app's: rows with a drag handle, floats and moves rows on drop. */
    private static final class Rows extends BaseAdapter implements SimpleFloatViewManager.FloatListener, DragSortListView.DropListener {
        /**
         * Reordered in place by drop, so each later drag in a test starts from the order the
         * previous drop left.
         */
        final List<String> mItems = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        /**
         * Each drop is recorded as from>to, which lets tests tell no drop apart from a drop that
         * left the order unchanged.
         */
        final List<String> mDrops = new ArrayList<>();

        @Override public int getCount() { return mItems.size(); }
        @Override public Object getItem(int position) { return mItems.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            final TextView text = new TextView(parent.getContext());
            text.setText(mItems.get(position));
            // The text takes all the width the fixed handle leaves (weight 1 on zero width), so
            // the handle covers the right-most ROW pixels and touches further left land on the
            // text.
            row.addView(text, new LinearLayout.LayoutParams(0, ROW, 1));
            final View handle = new View(parent.getContext());
            handle.setId(R.id.list_view_drag_handle_view_id);
            row.addView(handle, new LinearLayout.LayoutParams(ROW, ROW));
            return row;
        }

        // As AbstractGridAndListViewAdapter: bounds are the item rows.
        @Override public int[] onFloatStarted(View a_view) { return new int[] { -1, getCount() + 1 }; }
        @Override public void onFloatEnded(View a_view) { notifyDataSetChanged(); }

        @Override
        public void drop(int from, int to) {
            mDrops.add(from + ">" + to);
            // Removes, then inserts at the target index: from a,b,c,d, drop(1, 3) removes b to
            // give a,c,d and inserts it at 3 for a,c,d,b.
            mItems.add(to, mItems.remove(from));
            notifyDataSetChanged();
        }
    }

    private static void touch(View a_view, int a_action, int a_x, int a_y) {
        // All events carry time 0; each is recycled right after dispatch because obtain hands
        // events out of a shared pool.
        final MotionEvent event = MotionEvent.obtain(0, 0, a_action, a_x, a_y, 0);
        a_view.dispatchTouchEvent(event);
        event.recycle();
        Screens.idle();
    }

    /** The middle of the row at an adapter position, in the list's coordinates. */
    private static int middle(DragSortListView<?> a_list, int a_position) {
        // Children are indexed from the first visible list position, which counts the header, so
        // adapter position 3 with one header and nothing scrolled is child 4.
        final View row = a_list.getChildAt(a_list.getHeaderViewsCount() + a_position - a_list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2;
    }

    /** Drags the row at a_from with a finger at a_x, moving in two steps to a_y, and lets go. */
    private static void drag(DragSortListView<?> a_list, int a_x, int a_from, int a_y) {
        final int y = middle(a_list, a_from);
        touch(a_list, MotionEvent.ACTION_DOWN, a_x, y);
        touch(a_list, MotionEvent.ACTION_MOVE, a_x, (y + a_y) / 2);
        touch(a_list, MotionEvent.ACTION_MOVE, a_x, a_y);
        touch(a_list, MotionEvent.ACTION_UP, a_x, a_y);
    }

    @Test
    public void dragReorderDropsAdapterPositionsOnlyFromTheHandle() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As ThemedActivity.onCreate, before any list is inflated.
        AndroidLayoutLoader.getInstance().updateWindowMetrics(activity.getWindowManager());
        final EditableLazyListView<?> list = new EditableLazyListView<>(activity);
        final Rows rows = new Rows();
        // As TrackSetDetailsPageA1: the adapter floats and drops rows; drag is off until edit.
        list.setFloatListener(rows);
        list.setAdapter(rows);
        activity.setContentView(list);
        Screens.idle();
        // The editable list adds one header row, which is why middle adds getHeaderViewsCount
        // before picking a child.
        assertEquals(1, list.getHeaderViewsCount());
        // Centre of the handle: with a 480 px wide list, the handle spans 420 to 480 and the
        // finger lands at 450.
        final int handleX = list.getWidth() - ROW / 2;

        // Drag is not enabled yet, so even a handle drag well past another row records nothing.
        drag(list, handleX, 0, middle(list, 3));
        assertEquals("drag is off by default", new ArrayList<String>(), rows.mDrops);

        list.setDragEnabled(true);
        // Released 10 px below row 3's middle, so row 1 ends at position 3 and the adapter sees
        // drop(1, 3).
        drag(list, handleX, 1, middle(list, 3) + 10);
        assertEquals(Arrays.asList("1>3"), rows.mDrops);
        assertEquals(Arrays.asList("a", "c", "d", "b"), rows.mItems);

        drag(list, handleX, 3, middle(list, 0) - 10);
        assertEquals(Arrays.asList("1>3", "3>0"), rows.mDrops);
        assertEquals(Arrays.asList("b", "a", "c", "d"), rows.mItems);

        // Released in place, or dragged by the row's text rather than its handle: no drop.
        drag(list, handleX, 1, middle(list, 1) + 5);
        drag(list, ROW / 2, 0, middle(list, 3) + 10);
        list.setDragEnabled(false);
        drag(list, handleX, 0, middle(list, 3) + 10);
        assertEquals(Arrays.asList("1>3", "3>0"), rows.mDrops);
        assertEquals(Arrays.asList("b", "a", "c", "d"), rows.mItems);
    }

    /** Ends the running move as a frame does: time passes, then the flow scrolls. */
    private static void settle(ViewFlow a_flow) {
        // Lets 300 ms of main-looper time pass, so work scheduled up to then runs before the flow
        // is asked to scroll.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        a_flow.computeScroll();
        a_flow.computeScroll();
    }

    private static ViewFlow flow(Activity a_activity, boolean a_circular, final List<Integer> a_switched) {
        final ViewFlow flow = new ViewFlow(a_activity, null);
        flow.setCircularFlowEnabled(a_circular);
        // The listener checks that the reported view shows its own position, so a mismatched view
        // and position fail the test inside the callback.
        flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                assertEquals(String.valueOf(position), ((TextView) view).getText().toString());
                a_switched.add(position);
            }
        });
        flow.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return 3; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                view.setText(String.valueOf(position));
                return view;
            }
        });
        // A fixed 300 x 100 size gives each page a real width to scroll by.
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        flow.layout(0, 0, 300, 100);
        return flow;
    }

    @Test
    public void circularFlowWrapsAndPlainFlowStopsAtItsEnds() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> switched = new ArrayList<>();
        // As WideBannerMultipleViews: circular, moved by next() and previous().
        final ViewFlow circular = flow(activity, true, switched);
        circular.previous();
        settle(circular);
        for (int i = 0; i < 4; i++) {
            circular.next();
            settle(circular);
        }
        // The leading 0 is reported while flow() sets the flow up, before any move. Then previous
        // wraps from 0 to 2, and four nexts give 0, 1, 2 and wrap back to 0.
        assertEquals(Arrays.asList(0, 2, 0, 1, 2, 0), switched);
        assertEquals("0", ((TextView) circular.getSelectedView()).getText().toString());

        switched.clear();
        final ViewFlow plain = flow(activity, false, switched);
        // On page 0 of a plain flow, previous does nothing and records no switch.
        plain.previous();
        settle(plain);
        for (int i = 0; i < 3; i++) {
            plain.next();
            settle(plain);
        }
        // Only two of the three nexts switch: the third, on the last page, neither moves nor
        // reports.
        assertEquals(Arrays.asList(0, 1, 2), switched);
        assertEquals("2", ((TextView) plain.getSelectedView()).getText().toString());
    }

    @Test
    public void menuKeepsResourceOrderAndSortsByOrderStably() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the action bar: the activity inflates its menu resource into a SimpleMenu.
        final SimpleMenu menu = new SimpleMenu(activity);
        activity.getMenuInflater().inflate(R.menu.main, menu);
        final int size = menu.size();
        assertEquals(R.id.menu_item_search, menu.getItem(0).getItemId());
        assertEquals(R.id.menu_item_edit, menu.getItem(1).getItemId());
        assertEquals(R.id.menu_item_favourite_tracks, menu.getItem(size - 1).getItemId());
        assertTrue(menu.findItem(R.id.menu_item_search).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_edit).isVisible());
        // The action bar's home item is not part of this menu resource.
        assertNull(menu.findItem(R.id.action_bar_home_item));

        menu.add(Menu.NONE, 1, 1, "one");
        menu.add(Menu.NONE, 2, -1, "first");
        menu.add(Menu.NONE, 3, 0, "zero");
        menu.sort();
        // After sort, the order -1 item leads, which shifts every resource item up by one: search
        // moves from 0 to 1 and the last resource item from size - 1 to size. The order 0 item
        // comes next, then the order 1 item, even though the order 1 item was added first.
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(R.id.menu_item_search, menu.getItem(1).getItemId());
        assertEquals(R.id.menu_item_favourite_tracks, menu.getItem(size).getItemId());
        assertEquals(3, menu.getItem(size + 1).getItemId());
        assertEquals(1, menu.getItem(size + 2).getItemId());
    }
}
