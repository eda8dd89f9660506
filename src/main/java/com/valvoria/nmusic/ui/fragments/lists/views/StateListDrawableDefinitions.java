/*
 * Builds list-row backgrounds as state list drawables whose images are resolved from theme
 * attributes, so each theme can supply its own. Each row variant pairs an odd and an even
 * Resources subclass naming three attributes in the order normal, pressed, selected; the outer
 * constructor picks one by Parity and ItemStateListDrawable turns the resolved ids into state
 * entries. Floating variants instead resolve one attribute and show it in every state. All lookups
 * happen in constructors, so a drawable reflects the theme of the Context it was built with.
 */
package com.valvoria.nmusic.ui.fragments.lists.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import pt.sapo.mobile.android.musicbox.R;

public class StateListDrawableDefinitions {

    public static class ListRowBackgroundDrawable extends ItemStateListDrawable {

        public ListRowBackgroundDrawable(Context c, Parity p) {
            // Any value other than EVEN, including null, selects the odd resources.
            super(c, p == Parity.EVEN ? new EvenResources(c) : new OddResources(c));
        }

        public static class OddResources extends Resources {

            public OddResources(Context c) {
                super(c, new int[] {R.attr.mobile_list_row_odd, R.attr.mobile_list_row_odd_pressed, R.attr.mobile_list_row_odd_selected});
            }
        }

        public static class EvenResources extends Resources {

            public EvenResources(Context c) {
                super(c, new int[] {R.attr.mobile_list_row_even, R.attr.mobile_list_row_even_pressed, R.attr.mobile_list_row_even_selected});
            }
        }
    }

    public static class ListRowBackgroundDrawableWithBorder extends ItemStateListDrawable {

        public ListRowBackgroundDrawableWithBorder(Context c, Parity p) {
            super(c, p == Parity.EVEN ? new EvenResources(c) : new OddResources(c));
        }

        public static class OddResources extends Resources {

            public OddResources(Context c) {
                super(c, new int[] {R.attr.mobile_list_row_odd_with_border, R.attr.mobile_list_row_odd_with_border_pressed, R.attr.mobile_list_row_odd_with_border_selected});
            }
        }

        public static class EvenResources extends Resources {

            public EvenResources(Context c) {
                super(c, new int[] {R.attr.mobile_list_row_even_with_border, R.attr.mobile_list_row_even_with_border_pressed, R.attr.mobile_list_row_even_with_border_selected});
            }
        }
    }

    public static class FloatingListRowBackgroundDrawable extends FloatingStateListDrawable {

        public FloatingListRowBackgroundDrawable(Context c) {
            super(c, R.attr.mobile_list_row_even_selected);
        }
    }

    public static class FloatingListRowBackgroundDrawableWithBorder extends FloatingStateListDrawable {

        public FloatingListRowBackgroundDrawableWithBorder(Context c) {
            super(c, R.attr.mobile_list_row_even_with_border_selected);
        }
    }

    public static class NowPlayingListRowBackgroundDrawable extends ItemStateListDrawable {

        public NowPlayingListRowBackgroundDrawable(Context c, Parity p) {
            super(c, p == Parity.EVEN ? new EvenResources(c) : new OddResources(c));
        }

        public static class OddResources extends Resources {

            public OddResources(Context c) {
                super(c, new int[]{R.attr.mobile_now_playing_list_row_odd, R.attr.mobile_now_playing_list_row_pressed, R.attr.mobile_now_playing_list_row_selected});
            }
        }

        public static class EvenResources extends Resources {

            public EvenResources(Context c) {
                super(c, new int[]{R.attr.mobile_now_playing_list_row_even, R.attr.mobile_now_playing_list_row_pressed, R.attr.mobile_now_playing_list_row_selected});
            }
        }
    }

    public static class NowPlayingSelectedListRowBackgroundDrawable extends ItemStateListDrawable {

        public NowPlayingSelectedListRowBackgroundDrawable(Context c) {
            // Uses the even resources whatever the row position; both nested classes name the same
            // three attributes, so the result is the same either way.
            super(c, new EvenResources(c));
        }

        public static class OddResources extends Resources {

            public OddResources(Context c) {
                super(c, new int[] {R.attr.mobile_now_playing_list_row_selected, R.attr.mobile_now_playing_list_row_selected_pressed, R.attr.mobile_now_playing_list_row_selected});
            }
        }
        public static class EvenResources extends Resources {

            public EvenResources(Context c) {
                super(c, new int[] {R.attr.mobile_now_playing_list_row_selected, R.attr.mobile_now_playing_list_row_selected_pressed, R.attr.mobile_now_playing_list_row_selected});
            }
        }
    }

    public static class ListEditableRowBackgroundDrawable extends ItemStateListDrawable {

        public ListEditableRowBackgroundDrawable(Context c, Parity p) {
            super(c, p == Parity.EVEN ? new EvenResources(c) : new OddResources(c));
        }

        /**
         * All three slots name the same attribute, so an editable row looks the same idle or
         * pressed; odd rows use the input_top attribute and even rows the plain input one.
         */
        public static class OddResources extends Resources {

            public OddResources(Context c) {
                super(c, new int[] {R.attr.mobile_list_row_input_top, R.attr.mobile_list_row_input_top, R.attr.mobile_list_row_input_top});
            }
        }

        public static class EvenResources extends Resources {

            public EvenResources(Context c) {
                super(c, new int[] {R.attr.mobile_list_row_input, R.attr.mobile_list_row_input, R.attr.mobile_list_row_input});
            }
        }
    }

    public static class FloatingStateListDrawable extends StateListDrawable {

        /**
         * Resource id the theme attribute resolved to, or 0 when the theme doesn't define it.
         */
        public final int mResourceId;

        public FloatingStateListDrawable(Context c, int resId) {
            TypedArray typedArray = c.obtainStyledAttributes(new int[] {resId});
            mResourceId = typedArray.getResourceId(0, 0);
            // A single entry with an empty state set matches every state, so this drawable shows
            // the same image whether pressed, focused or selected.
            addState(new int[] {}, c.getResources().getDrawable(mResourceId));
            typedArray.recycle();
        }
    }

    public static class ItemStateListDrawable extends StateListDrawable {

        public enum Parity {
            ODD,
            EVEN
        }

        /**
         * Resolves three theme attributes into drawable resource ids; the array must list them as
         * normal, pressed, selected, because they are read by index 0, 1 and 2.
         */
        public static class Resources {

            public final int mBackgroundResourceId;

            public final int mPressedBackgroundResourceId;

            public final int mSelectedBackgroundResourceId;

            public Resources(Context c, int[] res) {
                TypedArray typedArray = c.obtainStyledAttributes(res);
                mBackgroundResourceId = typedArray.getResourceId(0, 0);
                mPressedBackgroundResourceId = typedArray.getResourceId(1, 0);
                // An attribute the theme doesn't define leaves its id at 0.
                mSelectedBackgroundResourceId = typedArray.getResourceId(2, 0);
                typedArray.recycle();
            }
        }

        public final Resources mResources;

        public ItemStateListDrawable(Context c, Resources resources) {
            mResources = resources;
            setDither(false);
            // getDrawable needs a real resource id, so the theme must define both the normal and
            // the pressed attribute or construction fails.
            Drawable background = c.getResources().getDrawable(mResources.mBackgroundResourceId);
            Drawable backgroundPressed = c.getResources().getDrawable(mResources.mPressedBackgroundResourceId);
            // StateListDrawable uses the first entry whose state set matches, so order matters:
            // while the window lacks focus the normal background wins even if the row is pressed.
            addState(new int[] {-android.R.attr.state_window_focused}, background);
            // Pressed rows get the pressed background whether or not they are focused or enabled;
            // a focused row that isn't pressed keeps the normal background.
            addState(new int[] {android.R.attr.state_focused, -android.R.attr.state_enabled, android.R.attr.state_pressed}, backgroundPressed);
            addState(new int[] {android.R.attr.state_focused, -android.R.attr.state_enabled}, background);
            addState(new int[] {android.R.attr.state_focused, android.R.attr.state_pressed}, backgroundPressed);
            addState(new int[] {-android.R.attr.state_focused, android.R.attr.state_pressed}, backgroundPressed);
            addState(new int[] {android.R.attr.state_focused}, background);
            // The empty state set matches anything, so this fallback must stay last or it would
            // hide every entry after it.
            addState(new int[] {}, background);
        }
    }
}
