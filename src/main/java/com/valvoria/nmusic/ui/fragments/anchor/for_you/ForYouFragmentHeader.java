/*
 * Wraps a ForYouHeaderWidget as the header of the For You track-set page. The base class asks for
 * the header view through inflate, which creates the widget and returns its view. Afterwards, the
 * listener, the lifecycle calls and the track updates from ForYouFragmentPage are all forwarded to
 * that one widget. The inner Header holders bind nothing on recycle, so all visible header state
 * lives in the widget.
 */
package com.valvoria.nmusic.ui.fragments.anchor.for_you;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeader;
import com.valvoria.nmusic.ui.fragments.base.track_set.TrackSetDetailsHeaderViewHolder;

import java.util.ArrayList;

public class ForYouFragmentHeader extends TrackSetDetailsHeader<MusicObject, ForYouFragmentHeader.Header>{

    public static interface Delegate extends TrackSetDetailsHeader.Delegate<MusicObject>{
    }

    /**
     * Holder that only carries the header view: it passes 0 to the base holder, ignores the click
     * listener it is given, and its recycle leaves the view untouched.
     */
    public static class Header extends TrackSetDetailsHeaderViewHolder<MusicObject>{
        public static interface OnClickListener{
            public void onClick(MusicObject item);
        }

        public Header(View view, OnClickListener listener){
            super(view, 0);
        }

        @Override
        public void recycle(Context context, MusicObject data) {
            // do nothing
        }
    }

    private ForYouHeaderWidget mForYouHeaderWidget;

    public ForYouFragmentHeader(Context context, MusicObject data, Delegate delegate, int width, boolean offline, ForYouHeaderWidget.Listener listener){
        super(context, data, (short) 1, delegate, width, offline);

        // Apply data
        for(Header holder: mInnerViewHolders){
            holder.recycle(context, data);
        }
        // mForYouHeaderWidget is assigned only in inflate, so this call needs inflate to have run
        // during the super constructor.
        mForYouHeaderWidget.setListener(listener);
    }

    @Override
    protected View inflate(Context context) {
        // The widget is kept in a field so later lifecycle and track calls reach the same instance
        // whose view became the header.
        mForYouHeaderWidget = new ForYouHeaderWidget(context, mWidth);
        return mForYouHeaderWidget.mView;
    }

    @Override
    protected Header getNewInnerViewHolder(View view) {
        return new Header(view, new Header.OnClickListener() {
            @Override
            public void onClick(MusicObject item) {
                // Not used
            }
        });
    }

    @Override
    public void onStarted(Bundle savedInstance) {
        // The widget is started before the base header, and on stop and destroy it is also handled
        // before the base class.
        mForYouHeaderWidget.onStarted(savedInstance);
        super.onStarted(savedInstance);
    }

    @Override
    public void onStop(Bundle outState) {
        mForYouHeaderWidget.onStop(outState);
        super.onStop(outState);
    }

    @Override
    public void onDestroy() {
        mForYouHeaderWidget.onDestroy();
        super.onDestroy();
    }

    /**
     * ForYouFragmentPage passes fromMusicService true from service callbacks and false on restart,
     * and completed true once no more tracks will arrive.
     */
    public final void addTracks(ArrayList<Track> tracks, boolean fromMusicService, boolean completed) {
        mForYouHeaderWidget.addTracks(tracks, fromMusicService, completed);
    }
    
    public final void removeAllTracks(){
    	mForYouHeaderWidget.removeAllTracks();
    }

    public final void refresh() {
        mForYouHeaderWidget.refresh();
    }

}
