/*
 * Supplies a placeholder page for features that are not built yet. Its only visual content is an
 * empty frame that fills its parent. Its title comes from a string resource, and it reports a
 * fixed screen name to analytics.
 */
package com.valvoria.nmusic.ui.fragments.anchor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvoria.common.services.music.MediaTrackSetObject;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;

import pt.sapo.mobile.android.musicbox.R;

public class UnderDevelopmentFragment extends AbstractListAndGridTabFragment<MediaTrackSetObject> {

	public UnderDevelopmentFragment() {
		// The base class gets both flags as false and no auxiliary button type.
		super(false, AbstractGridAndListViewAdapter.EAuxButtonType.NONE, false);
	}

	@Override
	public String getPageTitle(Resources resources) {
		return resources.getString(R.string.to_do_under_development);
	}

	@Override
	public String getPageSubtitle(Resources resources) {
		return null;
	}

	@Override
	protected TabsBasedFragment.TabHostEntryFactory<MediaTrackSetObject> getNewTabHostEntryFactory() {
		// Returns null instead of a factory, so this page defines no tab entries of its own.
		return null;
	}

	@Override
	protected View getUnderDevelopmentView(Context context) {
		// Match-parent in both dimensions lets the empty frame take the whole area the base class
		// gives it.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(layoutParams);
		return frameLayout;
	}

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        switch (tag) {
            case SCREEN_NAME:
                return "UnderDevelopment";
            default:
                // Only the screen-name tag gets a value; every other tag yields null.
                return null;
        }
    }

}
