/*
 * Shows one cover image in a CachedImageView; its URL and canvas scale arrive in the arguments
 * bundle, and its loading follows the fragment lifecycle. onCreate reads the arguments and
 * onCreateView inflates and wires the view. onStart and onResume load the image, while onPause,
 * onStop, onDestroyView and onDestroy lock and unload it. Image callbacks are re-posted to the
 * view before reaching the optional outside listener.
 */
package com.valvoria.nmusic.ui.fragments.anchor.now_playing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.ui.views.CachedImageView;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.R;

public class NowPlayingCoverFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private static final String IMAGE_SCALE = "image_scale_key";
    private String mImageUrl = null;
    private CachedImageView mImageView = null;
    private CachedImageView.Listener mImageViewListener = null;
    /**
     * Stays -1 when no scale was supplied, and is passed unchanged to setCanvasScale.
     */
    private float mScale = -1.0f;

    public NowPlayingCoverFragment() {
        super();

        setRetainInstance(false);
    }

    /**
     * The listener is stored only in a field, not in the arguments. A fragment the system
     * recreates from its arguments has no listener, and its callbacks then only invalidate the
     * view.
     */
    public static NowPlayingCoverFragment newInstance(String trackImageUrl, CachedImageView.Listener listener, float scale) {
        NowPlayingCoverFragment fragment = new NowPlayingCoverFragment();
        fragment.mImageViewListener = listener;

        Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, trackImageUrl);
        args.putFloat(IMAGE_SCALE, scale);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave the URL null and the scale at -1.
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        mScale = getArguments() != null ? getArguments().getFloat(IMAGE_SCALE, -1.0f) : -1.0f;
    }

    @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                       Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.now_playing_cover_fragment, container, false);
        mImageView = (CachedImageView) v.findViewById(R.id.cached_image_view_cover);

        mImageView.setListener(new CachedImageView.Listener() {
            @Override public void onImageUnloaded() {
                // View.post runs the runnable on the UI thread, so the outside listener and
                // invalidate run there whichever thread reported the change.
                mImageView.post(new Runnable() {
                    @Override public void run() {
                        if (mImageViewListener != null) {
                            mImageViewListener.onImageUnloaded();
                        }
                        v.invalidate();
                    }
                });
            }

            @Override public void onImageLoaded(final boolean failed, final boolean placeholder) {
                mImageView.post(new Runnable() {
                    @Override public void run() {
                        if (mImageViewListener != null) {
                            mImageViewListener.onImageLoaded(failed, placeholder);
                        }
                        v.invalidate();
                    }
                });
            }
        });

        mImageView.setSizeForceBestFitCallback(new CachedImageView.SizeForceBestFit() {
            // The height argument is ignored; the best fit is always the application's now-playing
            // cover size.
            @Override public int findBestFit(int height) {
                return Application.getInstance().getNowPlayingCoverWidgetSize();
            }
        });

        mImageView.setCanvasScale(mScale);
        mImageView.setLocked(false);

        return v;
    }

    @Override public void onDestroyView() {
        mImageView.setLocked(true);
        mImageView.unload();
        super.onDestroyView();
    }

    @Override public void onResume() {
        // Unlocks before loading; onStart also calls load, so a fresh start issues the load twice.
        mImageView.setLocked(false);
        mImageView.load(mImageUrl, CachedImageView.AVAILABLE_COVERS_SIZES);

        super.onResume();
    }

    @Override public void onStart() {
        super.onStart();
        mImageView.load(mImageUrl, CachedImageView.AVAILABLE_COVERS_SIZES);
    }

    @Override public void onPause() {
        // Here and in onStop the image is unloaded before locking, while onDestroyView and
        // onDestroy lock first.
        mImageView.unload();
        mImageView.setLocked(true);
        super.onPause();
    }

    @Override public void onStop() {
        mImageView.unload();
        mImageView.setLocked(true);
        super.onStop();
    }

    @Override public void onDestroy() {
        mImageView.setLocked(true);
        mImageView.unload();
        super.onDestroy();
    }

    /**
     * Can be called from outside at any time. It does nothing before onCreateView has set
     * mImageView, and any Exception or Error thrown by unload or setLocked is discarded.
     */
    public final void forceUnload() {
        if (mImageView != null) {
            try {
                mImageView.unload();
                mImageView.setLocked(true);
            } catch (Error e) {}
            catch (Exception e) {}
        }
    }

}
