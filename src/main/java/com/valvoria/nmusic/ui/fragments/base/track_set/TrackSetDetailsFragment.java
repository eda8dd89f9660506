/*
 * Base fragment for a detail screen that shows one music object as a header plus a track page. If
 * the subclass names a summary class, view creation is held back until MusicService delivers that
 * summary. The summary and its loaded flag are saved in the state bundle under keys prefixed with
 * the runtime class's simple name. While the fragment is started, it listens for user-data
 * operation results and refreshes the header when the shown object's favourite or follow state
 * changes.
 */
package com.valvoria.nmusic.ui.fragments.base.track_set;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.SummaryObject;
import com.valvoria.common.services.music.UserDataAPI;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.base.common.ReconstructableMusicFragment;

public abstract class TrackSetDetailsFragment<D extends MusicObject, H extends TrackSetDetailsHeaderViewHolder<D>> extends ReconstructableMusicFragment<D> implements MusicService.Delegate, MusicService.SummaryDelegate<SummaryObject>, UserDataAPI.OperationResultListener {

    /**
     * Request reference passed with the summary fetch in onStarted.
     */
    private static final int SUMMARY_REF = -1;

    protected D mData = null;
    protected boolean mOffline = false;
    protected TrackSetDetailsHeader<D, H> mHeader;
    protected TrackSetDetailsPageA<D, H> mPage;

    private Class<? extends SummaryObject> mSummaryObjectClass;
    /**
     * True once the summary has arrived, or from the start when no summary class is needed.
     */
    private boolean mSummaryLoaded;
    private SummaryObject mSummaryObject = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSummaryObjectClass = getSummaryObjectClass();
        // A null summary class means no summary is needed, so postponeViewsCreation returns false
        // and views are built right away.
        mSummaryLoaded = mSummaryObjectClass == null;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreatePageContentView(Context context, LayoutInflater inflater, Bundle arguments) {
        mData = getDataFromArguments(arguments);
        // Uses the "offline" argument when present and falls back to the global offline state,
        // including when there are no arguments.
        mOffline = arguments != null ? arguments.getBoolean("offline", OfflineController.isOffline()) : OfflineController.isOffline();
        mHeader = getNewTrackSetDetailsHeader(context, arguments);
        mPage = getNewTracksSetDetailsSideA(context, arguments);
        return mPage.mView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStarted(Bundle savedInstanceState) {
        MusicService.registerUserDataOperationResultListener(this);
        // Saved values win over the current fields; a missing key keeps the value computed in
        // onCreate.
        mSummaryLoaded = savedInstanceState.getBoolean(getClass().getSimpleName() + ".mSummaryLoaded", mSummaryLoaded);
        mSummaryObject = (SummaryObject) savedInstanceState.getSerializable(getClass().getSimpleName() + ".mSummaryObject");
        // While the summary is pending, only the request is sent; the header and page are started
        // later, once the postponed views exist.
        if (!mSummaryLoaded) {
            MusicService.getSummaryFor(mSummaryObjectClass, this, SUMMARY_REF);
        } else {
            if (mHeader != null) mHeader.onStarted(savedInstanceState);
            if (mPage != null) mPage.onStarted(savedInstanceState);
        }
    }

    @Override
    public void onStopped(Bundle savedInstanceState) {
        MusicService.unregisterUserDataOperationResultListener(this);
        // Drops a pending summary request so its callbacks do not arrive after the fragment has
        // stopped.
        MusicService.cancelAllRequestFor(this);
        savedInstanceState.putBoolean(getClass().getSimpleName() + ".mSummaryLoaded", mSummaryLoaded);
        // A null summary is not stored, and reading a missing key gives null, so the restored
        // value is the same.
        if (mSummaryObject != null) {
            savedInstanceState.putSerializable(getClass().getSimpleName() + ".mSummaryObject", mSummaryObject);
        }
        if (mHeader != null) mHeader.onStop(savedInstanceState);
        if (mPage != null) mPage.onStop(savedInstanceState);
    }

    @Override
    public void onDestroyed() {
        MusicService.unregisterUserDataOperationResultListener(this);
        if (mHeader != null) mHeader.onDestroy();
        if (mPage != null) mPage.onDestroy();
    }

    @Override
    protected boolean postponeViewsCreation() {
        return !mSummaryLoaded;
    }

    public final SummaryObject getSummaryObject() {
        return mSummaryObject;
    }

    @Override
    public void onMusicServiceTaskStarted(int requestId) {
    }

    @Override
    public void onMusicServiceTaskCancelled(int requestId) {
    }

    @Override
    public void onMusicServiceTaskCompleted(int requestId) {
        // getActivity is null when the fragment is detached, and the postponed views are then not
        // built.
        Context ctx = getActivity();
        if (ctx != null) {
            onPerformPostponedViewCreation(ctx, LayoutInflater.from(ctx));
        }
    }

    @Override
    public void onMusicServiceNoMoreData(int requestId) {
    }

    @Override
    public void onMusicServiceDataReceived(SummaryObject data, int requestId) {
        mSummaryObject = data;
        mSummaryLoaded = true;
        // Fall back to the saved instance when no postponed arguments are pending
        Bundle arguments = mPostponedArguments != null ? mPostponedArguments : getSavedInstance();
        if (arguments != null) {
            arguments.putBoolean(getClass().getSimpleName() + ".mSummaryLoaded", mSummaryLoaded);
            if (mSummaryObject != null) {
                arguments.putSerializable(getClass().getSimpleName() + ".mSummaryObject", mSummaryObject);
            }
        }
    }

    protected abstract D getDataFromArguments(Bundle arguments);

    protected abstract Class<? extends SummaryObject> getSummaryObjectClass();

    protected abstract TrackSetDetailsPageA<D, H> getNewTracksSetDetailsSideA(Context context, Bundle arguments);

    protected abstract TrackSetDetailsHeader<D, H> getNewTrackSetDetailsHeader(Context context, Bundle arguments);

    @Override
    public void onOperationResultReceived(UserDataAPI.OperationResult result) {
        // Acts only on successful results about this exact object, matched by both type and id.
        if (result != null && result.mSuccess && mData != null && result.mItemType == mData.getMusicObjectType() && result.mItemId == Long.valueOf(mData.getId()).longValue()) {
            if (result.mTarget == UserDataAPI.OperationResult.Target.FAVOURITE) {
                if (result.mType == UserDataAPI.OperationResult.Type.ADD || result.mType == UserDataAPI.OperationResult.Type.REMOVE) {
                    if (mHeader != null) {
                        // ADD sets the flag to true and REMOVE sets it to false on the shared
                        // data, then every header page is rebound with it.
                        mData.setFavourite(result.mType == UserDataAPI.OperationResult.Type.ADD);
                        mHeader.recycle(getActivity(), mData);
                    }
                }
            } else if (result.mTarget == UserDataAPI.OperationResult.Target.FOLLOW) {
                if (result.mType == UserDataAPI.OperationResult.Type.FOLLOW || result.mType == UserDataAPI.OperationResult.Type.UNFOLLOW) {
                    if (mHeader != null) {
                        // Follow results leave mData unchanged and only rebind the header.
                        mHeader.recycle(getActivity(), mData);
                    }
                }
            }
        }
    }
}
