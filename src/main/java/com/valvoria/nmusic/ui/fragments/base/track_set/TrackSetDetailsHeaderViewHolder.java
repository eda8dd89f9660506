/*
 * Holds one header page view, tags the view with its holder, finds the cover image view, and
 * resolves the cover placeholder drawable from a theme attribute.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.R;

public abstract class TrackSetDetailsHeaderViewHolder<D extends MusicObject> {

    public final View mView;
    public final CachedImageView mCachedImageViewCover;
    public final int mCoverPlaceHolderDrawableId;

    public TrackSetDetailsHeaderViewHolder(View view, int coverPlaceholderAttrId) {
        this.mView = view;
        // The tag lets code that holds only the view get back to its holder.
        mView.setTag(this);
        mCachedImageViewCover = (CachedImageView) mView.findViewById(R.id.cached_image_view_cover);
        // An attribute id of 0 means no placeholder; a theme without the attribute also resolves
        // to 0.
        if (coverPlaceholderAttrId != 0) {
            TypedArray a = view.getContext().obtainStyledAttributes(new int[] { coverPlaceholderAttrId });
            mCoverPlaceHolderDrawableId = a.getResourceId(0, 0);
            // TypedArray instances have to be recycled after use.
            a.recycle();
        } else {
            mCoverPlaceHolderDrawableId = 0;
        }
    }

    public abstract void recycle(Context context, D data);
}
