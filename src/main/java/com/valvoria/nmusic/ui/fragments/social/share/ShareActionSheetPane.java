package com.valvoria.nmusic.ui.fragments.social.share;

import android.content.Context;
import android.util.AttributeSet;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.nmusic.helpers.SocialHelper;
import com.valvoria.ui.action_sheet.ActionSheetPane;

import pt.sapo.mobile.android.musicbox.R;

/**
 * Action Sheet Panel class for Sharing Tracks, Albums or Discographies
 * <p>
 * The title is built from the parent data when available, and the list of
 * share options is the one provided by {@link SocialHelper}.
 *
 * @see ActionSheetPane
 * @see SocialHelper#getShareOptions()
 */
public class ShareActionSheetPane extends ActionSheetPane {

    /**
     * Constructor
     * <p>
     * Class constructor used by Android which need to pass context and attrs calling super
     *
     * @param context - the context for the Action Sheet Panel
     * @param attrs   - the attributes for the Action Sheet Panel
     */
    public ShareActionSheetPane(Context context, AttributeSet attrs) {
        super(context, attrs);

        /* Set the Action Sheet panel ID */
        setId(R.id.action_sheet_pane);

        /* Retrieve the parent data */
        Object[] parentData = getParentData();
        // Both entries are read, so a non-null parent data array must hold at least two elements,
        // each a MusicObject or null; otherwise the index or the cast throws.
        if (null != parentData) setTitle(SocialHelper.getInstance().getShareTitle((MusicObject) parentData[0], (MusicObject) parentData[1]));
        else setTitle(R.string.lbl_action_sheet_title_share);

        /* Set the Share options to the Action Sheet Panel */
        setOptions(SocialHelper.getInstance().getShareOptions());
    }

    /**
     * Method responsible to retrieve the item for which we are going to show some information
     * <p>
     * This method will retrieve the parent data passed to the Action Sheet Panel
     * and return the second parent if set, otherwise the first one.
     *
     * @return {@link MusicObject} - the music object to display, or null if none
     */
    public final MusicObject getItemFromParentData() {
        MusicObject musicObject = null;
        Object[] parents = getParentData();

        // Only a two-element array is accepted, and the second entry wins over the first. Any
        // other length, or two null entries, returns null.
        if (null != parents && 2 == parents.length) {
            if (null != parents[1]) musicObject = (MusicObject) parents[1];
            else if (null != parents[0]) musicObject = (MusicObject) parents[0];
        }

        return musicObject;
    }
}
