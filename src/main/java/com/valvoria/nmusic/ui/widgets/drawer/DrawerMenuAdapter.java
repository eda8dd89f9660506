package com.valvoria.nmusic.ui.widgets.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.nmusic.AndroidLayoutLoader;

import pt.sapo.mobile.android.musicbox.R;

/**
 * The drawer list: section headers (EntrySeparator, layout drawer_menu_header_row) and entries
 * (MenuEntry, layout drawer_menu_list_item), in array order. Only entries are enabled. One
 * selectable entry, chosen by its key, is shown selected.
 */
public class DrawerMenuAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_SEPARATOR = 0;
    private static final int VIEW_TYPE_ENTRY = 1;

    public static abstract class AbstractMenuEntry {
        /** The R.string id of the title; it identifies the entry. */
        public final int mId;
        public final String mTitle;

        protected AbstractMenuEntry(int id, String title) {
            mId = id;
            mTitle = title;
        }
    }

    /**
     * A section header.
     */
    public static class EntrySeparator extends AbstractMenuEntry {
        public EntrySeparator(int id, String title) {
            super(id, title);
        }
    }

    /**
     * An entry; the key is the lowercase MibEnums.MAIN_MENU name. An entry that is not selectable
     * (logout) opens no page, so it is never shown selected.
     */
    public static class MenuEntry extends AbstractMenuEntry {
        public final String mKey;
        public final int mIconResId;
        public final boolean mSelectable;

        public MenuEntry(int id, String key, int iconResId, String title) {
            this(id, key, iconResId, title, true);
        }

        public MenuEntry(int id, String key, int iconResId, String title, boolean selectable) {
            super(id, title);
            mKey = key;
            mIconResId = iconResId;
            mSelectable = selectable;
        }
    }

    private final AbstractMenuEntry[] mEntries;
    private String mSelectedKey = null;

    public DrawerMenuAdapter(AbstractMenuEntry[] entries) {
        mEntries = entries;
    }

    /**
     * Shows the selectable entry with this key as selected; a key of no selectable entry changes
     * nothing.
     */
    public void setSelectedKey(String key) {
        for (AbstractMenuEntry entry : mEntries) {
            if (entry instanceof MenuEntry && ((MenuEntry) entry).mSelectable && ((MenuEntry) entry).mKey.equals(key)) {
                if (!key.equals(mSelectedKey)) {
                    mSelectedKey = key;
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mEntries.length;
    }

    @Override
    public AbstractMenuEntry getItem(int position) {
        return mEntries[position];
    }

    @Override
    public long getItemId(int position) {
        return mEntries[position].mId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mEntries[position] instanceof MenuEntry ? VIEW_TYPE_ENTRY : VIEW_TYPE_SEPARATOR;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mEntries[position] instanceof MenuEntry;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AbstractMenuEntry entry = mEntries[position];
        final boolean isEntry = entry instanceof MenuEntry;
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(AndroidLayoutLoader.getInstance().getLayout(
                    isEntry ? AndroidLayoutLoader.DRAWER_MENU_LIST_ITEM : AndroidLayoutLoader.DRAWER_MENU_HEADER_ROW), parent, false);
        }
        ((TextView) v.findViewById(R.id.text_view_title)).setText(entry.mTitle);
        if (isEntry) {
            final MenuEntry menuEntry = (MenuEntry) entry;
            ((ImageView) v.findViewById(R.id.image_view_icon)).setImageResource(menuEntry.mIconResId);
            v.setSelected(menuEntry.mSelectable && menuEntry.mKey.equals(mSelectedKey));
        }
        return v;
    }
}
