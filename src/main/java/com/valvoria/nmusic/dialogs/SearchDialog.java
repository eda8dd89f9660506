/*
 * Hosts a full-screen music search dialog that sends a query to MusicService as the user types and
 * lists the mixed results through SearchAdapter. Each text change cancels outstanding requests,
 * clears the list and page bookkeeping, and starts a search tagged with a new reference number.
 * Only data carrying the current reference is added to the list. "More" requests for a single
 * category reuse that reference and track the requested page per type. The dialog closes through
 * finish(), which hands the chosen item (or null) and the last query to the dialog delegate.
 */
package com.valvoria.nmusic.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.AndroidLayoutLoader;
import com.valvoria.nmusic.ui.fragments.anchor.search.SearchAdapter;
import com.valvoria.ui.containers.scroll.LazyListView;
import com.valvoria.ui.widgets.InputBox;
import com.valvoria.ui.widgets.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

public class SearchDialog extends MusicDialog implements MusicService.AnyMusicObjectContentDelegate {

    /**
     * Category names sent to MusicService.search; getSearchableFor maps each MusicObjectType back
     * to one of these strings for per-category paging.
     */
    private static final String[] SEARCHABLES = new String[]{"artists", "albums", "playlists", "tracks", "channels", "genres", "videos"};

    /**
     * Page size for each category: the initial search asks for this many per category, and paging
     * divides the shown count by it.
     */
    private static final int MAX_PER_SEARCHABLE = 5;

    /**
     * Tag for the current query: incremented on each new non-empty text, and compared in
     * onMusicServiceDataReceived so results from older queries are dropped.
     */
    private int mSearchReference = 0;

    private InputBox mInputBoxSearch;
    private View mDeleteOrCloseView;
    private LazyListView mListView;

    private SearchAdapter mAdapter;

    private ProgressBar mProgressView;
    private TextView mNoResultsTextView;

    /**
     * Last page number requested per result type, used to skip duplicate "more" requests and
     * rolled back when a request cannot be started.
     */
    private HashMap<MusicObject.MusicObjectType, Integer> mPages;

    /**
     * Shared between the text listener, the lifecycle methods and finish(); it is saved and
     * restored under the same "search_query" key the arguments use.
     */
    private String mLastSearchQuery = null;

    /**
     * Reused on every global layout pass to receive the window's visible frame without allocating.
     */
    private final Rect mListViewVisibleRect = new Rect();

    private final MusicObject mSelectedItem = null;

    @Override
    public String getMetatype() {
        return SearchDialog.class.getSimpleName();
    }

    @Override
    public final boolean onBackPressed() {
        // Closing with a null item tells the delegate nothing was picked, while still reporting
        // the query.
        finish(null, mLastSearchQuery);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paints the window background opaque black while the dialog is shown.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
        if (((MainActivity) getActivity()).getOfflineGlobalStatusBar() != null) {
            ((MainActivity) getActivity()).getOfflineGlobalStatusBar().hideNow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AndroidLayoutLoader.getInstance().getLayout(AndroidLayoutLoader.SEARCH_ACTIVITY_LAYOUT_PORTRAIT), null);

        mPages = new HashMap<MusicObject.MusicObjectType, Integer>();

        // The arguments bundle must be present; a query passed in arguments takes priority over
        // one from saved state.
        mLastSearchQuery = getArguments().getString("search_query");
        mLastSearchQuery = (mLastSearchQuery == null && savedInstanceState != null) ? savedInstanceState.getString("search_query") : mLastSearchQuery;

        mInputBoxSearch = (InputBox) view.findViewById(R.id.input_box_search);
        mInputBoxSearch.setOnTextChangedListener(new InputBox.OnTextChangedListener() {

            @Override
            public void onTextChanged(String text) {
                boolean isEmptyText = text == null || text.length() == 0;

                // Cancelling first keeps results of the previous query from arriving after the
                // list is cleared.
                MusicService.cancelAllRequestFor(SearchDialog.this);

                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                mPages.clear();

                mLastSearchQuery = mInputBoxSearch.getText();

                if (!isEmptyText) {
                    // The reference is bumped before the call and restored if search() reports it
                    // did not start, so the counter only moves for accepted requests.
                    mSearchReference++;
                    if (!MusicService.search(SearchDialog.this, mLastSearchQuery, SEARCHABLES, MAX_PER_SEARCHABLE, 0, mSearchReference)) {
                        mSearchReference--;
                    }
                } else {
                    // With no query there is nothing to search, so the empty-results message is
                    // hidden instead of shown.
                    mNoResultsTextView.setVisibility(View.GONE);
                }

                // The selected state marks the button as "delete text" when there is text, and as
                // "close" when the box is empty.
                mDeleteOrCloseView.setSelected(isEmptyText ? false : true);
            }

        });

        mInputBoxSearch.setRightButtonVisibility(false);
        mInputBoxSearch.setHint(R.string.lbl_input_search);

        TypedArray b = getActivity().obtainStyledAttributes(new int[]{R.attr.search_box_text_color, R.attr.search_box_focused_text_color});
        // Index 1 (focused colour) is passed first and index 0 (normal colour) second.
        mInputBoxSearch.setTextColor(getResources().getColor(b.getResourceId(1, 0)), getResources().getColor(b.getResourceId(0, 0)));
        b.recycle();

        mDeleteOrCloseView = view.findViewById(R.id.frame_layout_delete);
        mDeleteOrCloseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = mInputBoxSearch.getText();

                // An empty box means the button acts as close; otherwise it clears the list and
                // the text.
                if (text == null || text.length() == 0) {
                    mInputBoxSearch.releaseInputFocus(true);

                    onBackPressed();
                } else {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mInputBoxSearch.setText("");
                }

                mLastSearchQuery = mInputBoxSearch.getText();
            }

        });

        mAdapter = new SearchAdapter(getActivity(), new SearchAdapter.OnItemClickListener() {

            @Override
            public void onItemClicked(MusicObject item) {
                mInputBoxSearch.releaseInputFocus(true);
                finish(item, mLastSearchQuery);
            }

            @Override
            public void onAddMore(MusicObject.MusicObjectType type) {
                // Maps the tapped "more" row's type to its category string for a single-category
                // request.
                String searchable = getSearchableFor(type);
                if (type != null) {
                    int size = mAdapter.getNumberOf(type);
                    // Next page from the count already shown: with 7 items, ceil(7 / 5) = 2, plus
                    // 1 gives page 3; with exactly 5 items it gives page 2.
                    int currentPage = Math.max((int) Math.ceil(size / (double) MAX_PER_SEARCHABLE) + 1, 0);

                    // Skip if this page was already requested for the type
                    if (mPages.containsKey(type)) {
                        if (mPages.get(type) == currentPage) {
                            currentPage = -1;
                        }
                    }

                    if (currentPage > -1) {
                        // The old value is kept so the map can be restored if the request is
                        // refused.
                        Integer previous = mPages.get(type);

                        mPages.put(type, currentPage);

                        // The current reference is reused so MusicService data for the extra page
                        // passes the check in onMusicServiceDataReceived.
                        if (!MusicService.search(SearchDialog.this, mLastSearchQuery, new String[] {searchable}, MAX_PER_SEARCHABLE, currentPage, mSearchReference)) {
                            if (previous != null) {
                                mPages.put(type, previous);
                            } else {
                                mPages.remove(type);
                            }
                        }
                    }
                }
            }

        });

        mListView = (LazyListView) view.findViewById(R.id.lazy_list_view_search_results);
        mListView.setAdapter(mAdapter);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.disableInputFilter();

        mProgressView = (ProgressBar) view.findViewById(R.id.progress_view);
        mNoResultsTextView = (TextView) view.findViewById(R.id.no_results_text_view);

        // Keep the list above the soft keyboard
        mInputBoxSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mListView.getWindowVisibleDisplayFrame(mListViewVisibleRect);
                int screenHeight = mListView.getRootView().getHeight();

                // Space taken below the visible frame. A root of 1920 with a visible frame from 60
                // to 1100 gives 1920 - 1100 = 820.
                final int deltaY = screenHeight - mListViewVisibleRect.bottom;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();

                // Changing layout params triggers another layout pass, so updating only when the
                // margin differs stops this listener from looping.
                if (params.bottomMargin != deltaY) {
                    params.bottomMargin = deltaY;
                    mListView.setLayoutParams(params);

                    // When the list is scrolled to its end, scrolling by the same amount after the
                    // resize keeps the last rows in view above the keyboard.
                    if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                        mListView.post(new Runnable() {

                            public void run() {
                                mListView.smoothScrollBy(deltaY, 0);
                            }

                        });
                    }
                }
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard once the user drags or flings the list, leaving more room for
                // results.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(mInputBoxSearch.getWindowToken(), 0);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // NON ACTION
            }

        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the text saved in mLastSearchQuery after a stop or a restart from saved state.
        mInputBoxSearch.setText(mLastSearchQuery);
        mInputBoxSearch.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed on the first call so focus is requested only once per start; posting
                // defers it until after that first draw.
                mInputBoxSearch.getViewTreeObserver().removeOnPreDrawListener(this);
                mInputBoxSearch.post(new Runnable() {

                    @Override
                    public void run() {
                        mInputBoxSearch.requestInputFocus(true);
                    }

                });
                // Returning true lets the pending draw go ahead.
                return true;
            }

        });
    }

    @Override
    public void onStop() {
        MusicService.cancelAllRequestFor(this);
        mInputBoxSearch.releaseInputFocus(true);
        // Captures the typed text here so onSaveInstanceState and the next onStart see the latest
        // query.
        mLastSearchQuery = mInputBoxSearch.getText();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("search_query", mLastSearchQuery);
    }

    @Override
    public void onDestroy() {
        MusicService.cancelAllRequestFor(this);
        mInputBoxSearch.releaseInputFocus(true);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mInputBoxSearch.releaseInputFocus(true);
        super.onPause();
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        switch (tag) {
        case SCREEN_NAME:
            return "Search";

        default:
            return null;
        }
    }

    public final void finish(MusicObject item, String query) {
        mInputBoxSearch.releaseInputFocus(true);
        // The query is wrapped in an Object array as the extra payload alongside the selected
        // item.
        mMusicDialogDelegate.onDismissDialog(this, item, new Object[]{query});
    }

    /**
     * Task callbacks do not check the reference, so progress and the empty message reflect
     * whichever request last reported.
     */
    @Override
    public void onMusicServiceTaskStarted(int reference) {
        mProgressView.setVisibility(View.VISIBLE);
        mNoResultsTextView.setVisibility(View.GONE);
    }

    @Override
    public void onMusicServiceTaskCancelled(int reference) {
        mProgressView.setVisibility(View.GONE);
        // The no-results message appears only when the list is empty after the task ends.
        mNoResultsTextView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMusicServiceTaskCompleted(int reference) {
        mProgressView.setVisibility(View.GONE);
        mNoResultsTextView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMusicServiceNoMoreData(int reference) {
    }

    @Override
    public void onMusicServiceDataReceived(ArrayList<MusicObject> data, int reference) {
        // Results tagged with an older reference belong to a superseded query and are ignored.
        if (mSearchReference == reference) {
            mAdapter.add(mListView.getContext(), data);
            mAdapter.notifyDataSetChanged();
            mNoResultsTextView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inverse of SEARCHABLES for the supported types; any other type yields null.
     */
    private final String getSearchableFor(MusicObject.MusicObjectType type) {
        switch (type) {
        case ALBUM:
            return "albums";
        case ARTIST:
            return "artists";
        case CHANNEL:
            return "channels";
        case GENRE:
            return "genres";
        case PLAYLIST:
            return "playlists";
        case TRACK:
            return "tracks";
        case VIDEO:
            return "videos";
        default:
            return null;
        }
    }

}
