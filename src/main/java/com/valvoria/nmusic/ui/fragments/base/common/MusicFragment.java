/*
 * Base class for the app's music pages. On attach it checks that the hosting activity implements
 * LifecycleListener and takes a Delegate from it. Start, resume, stop and detach events are then
 * forwarded to that listener unless the fragment is marked unmanaged. Subclass start-up is
 * deferred: onResume posts a task on a shared handler that runs onStarted 75 ms later, and only if
 * the fragment is still resumed; onPause cancels that task and always runs onStopped. Both hooks
 * receive one internal bundle, which onCreate creates, addArgument fills and onDestroy clears
 * after onDestroyed.
 */
package com.valvoria.nmusic.ui.fragments.base.common;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.Track;
import com.valvoria.nmusic.Analytics;

import java.io.Serializable;

public abstract class MusicFragment<D extends MusicObject> extends Fragment {

    /*
     * Listener
     */
    protected Delegate mDelegate;
    /**
     * Always set in onAttach from the hosting activity, or onAttach throws; every later listener
     * call relies on it.
     */
    protected LifecycleListener mLifeCycleListener;

    /* Shared handler used to post the delayed start-up of fragments */
    static Handler sHandler = new Handler();

    /*
     * Internal bundle to store fragment information
     */
    private Bundle mSavedInstance;
    /**
     * When true, onWillStart, onWillResume, onWillStop and onDetached are not sent, but onAttach
     * still calls the listener, so the activity must implement LifecycleListener either way.
     */
    private boolean mUnmanaged = false;
    /**
     * Becomes true the first time the delayed start task runs and is never reset, so it tells
     * whether onStarted has run at least once through onResume.
     */
    private boolean mOnStartedCalledOnCreation = false;
    /* Delayed start-up posted by the latest onResume */
    private Runnable mStartRunnable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        /* Makes sure we're bound to a valid activity */
        try {
            // The cast is what validates the activity; a failing cast is rethrown below with a
            // message naming the activity class and the required interface.
            this.mLifeCycleListener = (LifecycleListener) activity;
            // The Delegate kept for subclasses is whatever the listener returns when handed this
            // fragment.
            this.mDelegate = this.mLifeCycleListener.onAttach(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(String.format("%s must implement %s", activity.getClass().getCanonicalName(), LifecycleListener.class.getCanonicalName()));
        }

        DebugTrace.registerToken(MusicFragment.class);
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onAttach()"));
    }

    @Override
    public void onDetach() {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onDetach()"));

        if (!mUnmanaged) this.mLifeCycleListener.onDetached(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onCreate()"));

        /* Fragment will retain it's instance based on the following method */
        setRetainInstance(shouldRetainInstance());

        /* Create potential saved bundle */
        this.mSavedInstance = new Bundle();
        // The internal bundle exists only from here on; before this point mSavedInstance is null,
        // which is how the addArgument overloads decide to write into the fragment arguments
        // instead.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onDestroyView()"));

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onStart()"));

        /* Send dispatch to listener */
        if (!mUnmanaged) this.mLifeCycleListener.onWillStart(this);

        super.onStart();
    }

    @Override
    public void onPause() {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onPause()"));

        /* Stop fragment */
        sHandler.removeCallbacks(mStartRunnable);
        // onStopped runs on every pause, even when the start task was cancelled before onStarted
        // ran, so subclasses must tolerate a stop without a matching start.
        onStopped(mSavedInstance);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: a resume at t=0 queues the start for t=75 ms; a pause at t=40 removes it, so
     * onStarted never runs. Each resume stores its task in mStartRunnable, and removeCallbacks
     * matches that exact object, so other fragments' tasks on the shared handler stay queued.
     */
    @Override
    public void onResume() {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onResume()"));

        /* Start up the fragment by default after 75 MS,
         * assuming there's nothing causing any lags.
         */
        sHandler.postDelayed(mStartRunnable = new Runnable() {
            @Override
            public void run() {
                // A page paused before its start came (onStopped has run) is not started.
                if (!isResumed()) return;

                // Set before onStarted so that subclass code running inside onStarted already sees
                // the flag as true.
                mOnStartedCalledOnCreation = true;

                onStarted(mSavedInstance);
                // The listener hears onWillResume only after onStarted has finished, about 75 ms
                // after the real resume.
                if (!mUnmanaged) mLifeCycleListener.onWillResume(MusicFragment.this);

                try {
                    // A null tag skips screen logging; any exception from the tag lookup or the
                    // logging is only traced, so it cannot escape the handler task.
                    String id = getAnalyticsTag(Analytics.Tag.SCREEN_NAME);
                    if (id != null) Analytics.getInstance().logScreenChanged(getActivity(), id);
                } catch (Exception ignored) {
                    DebugTrace.log(MusicFragment.class, ignored);
                }
            }
        }, 75);
        super.onResume();
    }

    @Override
    public void onStop() {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onStop()"));

        /* Send call to listener */
        if (!mUnmanaged) this.mLifeCycleListener.onWillStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DebugTrace.log(MusicFragment.class, String.format("%s.%s", getClass().getSimpleName(), "onDestroy()"));

        /* Destroy couple stuff */
        onDestroyed();
        // Cleared after onDestroyed so that subclasses can still read their stored values while
        // tearing down.
        this.mSavedInstance.clear();

        super.onDestroy();
    }

    /**
     * Called from the delayed start task with the internal bundle, so values stored through
     * addArgument after onCreate arrive here.
     */
    public abstract void onStarted(Bundle bundle);

    /**
     * Receives the same bundle object as onStarted, so values put here are seen by the next
     * onStarted while this instance lives.
     */
    public abstract void onStopped(Bundle bundle);

    public abstract void onDestroyed();

    /*
     * Bundled objects and temporary information
     */
    protected final Bundle getSavedInstance() {
        return this.mSavedInstance;
    }

    /**
     * Default true; onCreate passes this to setRetainInstance, so the instance and its fields,
     * including the internal bundle, are kept across activity re-creation.
     */
    protected boolean shouldRetainInstance() {
        return true;
    }

    /**
     * Theme attribute whose referenced colour the shown subclasses use as the page background.
     */
    protected abstract int getBackgroundColorAttrId();

    public boolean hideActionBar() {
        return false;
    }

    public boolean hideActionBarDropShadow() {
        return false;
    }

    public abstract FragmentMenuOption[] getRequiredMenuOptions();

    public abstract String getPageSubtitle(Resources resources);

    public abstract String getPageTitle(Resources resources);

    protected abstract String getAnalyticsTag(Analytics.Tag mtaId);

    /*
     * Unmanaged
     */
    public final MusicFragment<D> setUnmanaged(boolean unmanaged) {
        // Returns this for chaining; each callback reads the flag when it runs, so a change
        // affects the next listener call.
        this.mUnmanaged = unmanaged;
        return this;
    }

    public final boolean isUnmanaged() {
        return this.mUnmanaged;
    }

    public final boolean wasOnStartedCalledOnCreation() {
        return this.mOnStartedCalledOnCreation;
    }

    /* Utility functions */
    protected final boolean isInLandscapeMode() {
        // Compares the display width and height at call time: 1280x720 gives true, 720x1280 gives
        // false, and a square display counts as not landscape. Needs an attached activity.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth(), height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        return width > height;
    }

    protected final int getMaximumWidth() {
        // The width of the whole display, not the width of this fragment's view.
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    /*
    Bundle delegating add APIs
     */
    protected final MusicFragment<D> addArgument(String key, Serializable arg) {
        // Before onCreate the internal bundle is null, so the value goes into the fragment
        // arguments, creating that bundle if none exists; from onCreate on it goes only into the
        // internal bundle handed to onStarted and onStopped.
        if (mSavedInstance != null) mSavedInstance.putSerializable(key, arg);
        else {
            Bundle bundle = (getArguments() != null) ? getArguments() : new Bundle();
            bundle.putSerializable(key, arg);
            setArguments(bundle);
        }

        return this;
    }

    protected final MusicFragment<D> addArgument(String key, boolean arg) {
        // Routes the value the same way as the Serializable overload; in the arguments branch the
        // boolean is stored boxed through putSerializable.
        if (mSavedInstance != null) mSavedInstance.putBoolean(key, arg);
        else {
            Bundle bundle = (getArguments() != null) ? getArguments() : new Bundle();
            bundle.putSerializable(key, arg);
            setArguments(bundle);
        }

        return this;
    }

    protected final MusicFragment<D> addArgument(String key, String arg) {
        if (mSavedInstance != null) mSavedInstance.putString(key, arg);
        else {
            Bundle bundle = (getArguments() != null) ? getArguments() : new Bundle();
            bundle.putSerializable(key, arg);
            setArguments(bundle);
        }

        return this;
    }

    protected final MusicFragment<D> addArgument(String key, int arg) {
        // Here the int is boxed through putSerializable in the internal-bundle branch and stored
        // with putInt in the arguments branch.
        if (mSavedInstance != null) mSavedInstance.putSerializable(key, arg);
        else {
            Bundle bundle = (getArguments() != null) ? getArguments() : new Bundle();
            bundle.putInt(key, arg);
            setArguments(bundle);
        }

        return this;
    }

    /**
     * Listener interface for fragments to inform activity about basic lifecycle events.
     */
    public interface LifecycleListener {
        /**
         * Called from onAttach for every fragment, managed or not; its return value becomes
         * mDelegate.
         */
        public Delegate onAttach(MusicFragment<? extends MusicObject> fragment);

        /**
         * The remaining calls are skipped for unmanaged fragments; onWillResume comes from the
         * delayed start task rather than directly from onResume.
         */
        public void onDetached(MusicFragment<? extends MusicObject> fragment);

        public void onWillStart(MusicFragment<? extends MusicObject> fragment);

        public void onWillResume(MusicFragment<? extends MusicObject> fragment);

        public void onWillStop(MusicFragment<? extends MusicObject> fragment);
    }

    /**
     * Fragment delegation in case we need one to perform simple actions which usually applies to most
     * or all fragments in N^0Music (e.g. Clicking versus being requested for a "show cover" by
     * long tap gesture).
     */
    public interface Delegate {
        public void onSeeAll(MusicObject.MusicObjectType type, MusicObject.DataSource source, MusicObject.DataType dataType, MusicObject sepia);

        public void onClick(MusicObject.DataSource source, MusicObject musicObject, boolean shouldShareItem);

        public void onShowMoreInfo(MusicObject item);

        public boolean onShowMoreOptions(MusicObject item, MusicObject context);

        public void onShowShareOptions(MusicObject item, MusicObject context);

        public void onShowCover(MusicObject item);

        public boolean onToggleFavouriteState(MusicObject parentObject, Track track);

        public void onPerformFakeLogout();

        public boolean onToggleFollowState(MusicObject artist);

        public boolean onEdit(MusicObject musicObject);

        public void onUpdatePageTitle(String title);

        public void onSetActionBarOptionItemVisibility(int[] ids, boolean[] visibility);

        public void onEditModeEnabledStateChanged(boolean state);
    }

    /**
     * Pairs a menu id with a callback object; each subclass decides its own visibility through
     * isVisible.
     */
    public abstract static class FragmentMenuOption {

        public final int mId;
        public final Delegate mDelegate;

        public FragmentMenuOption(int id, Delegate delegate) {
            this.mId = id;
            this.mDelegate = delegate;
        }

        public abstract boolean isVisible();

        /**
         * Callbacks deciding how a menu option is loaded, enabled and handled.
         */
        public interface Delegate {

            public boolean onWillOptionLoad(int id);

            public int onOptionSelected();

            public boolean isEnabled(int id);

            public int getDrawerMenuEntryId();

        }
    }
}
