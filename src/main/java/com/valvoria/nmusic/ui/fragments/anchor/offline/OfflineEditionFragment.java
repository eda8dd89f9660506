/*
 * Runs the edit screen for offline content: a single, tab-less list where entries can be reordered
 * and deleted. On start it puts the UI into edit mode, enables on-the-go edition in a background
 * task and hooks the action bar home button; on stop it undoes all three. Moves and deletions only
 * recompute the edited list through OfflineService and record deleted entries. Nothing is
 * committed until the user leaves and confirms; MusicService.offlineEdit then receives the deleted
 * entries and the current order. The confirmation paths end in finish, which disables edition when
 * it was enabled and pops the back stack to index 0.
 */
package com.valvoria.nmusic.ui.fragments.anchor.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.valvoria.common.services.music.MusicObject;
import com.valvoria.common.services.music.MusicService;
import com.valvoria.common.services.music.OfflineService;
import com.valvoria.nmusic.Analytics;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListView;
import com.valvoria.nmusic.ui.fragments.base.common.lists.AbstractGridAndListViewAdapter;
import com.valvoria.nmusic.ui.fragments.base.tabs.AbstractListAndGridTabFragment;
import com.valvoria.nmusic.ui.fragments.base.tabs.TabsBasedFragment;
import com.valvoria.ui.bar.action.AbstractActionBar;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.MainActivity;
import pt.sapo.mobile.android.musicbox.R;

public class OfflineEditionFragment extends AbstractListAndGridTabFragment<MusicObject> implements AbstractGridAndListView.EditionAwareDelegate<MusicObject> {

    public static final String FRAGMENT_TAG = "OfflineEditionFragment";

    public final static OfflineEditionFragment newInstance() {
        return new OfflineEditionFragment();
    }

    /**
     * Every entry deleted in this session, accumulated across delete actions; any content counts
     * as a change, and the whole list is sent to offlineEdit when changes are applied.
     */
    private final ArrayList<MusicObject> mDeletedEntries = new ArrayList<MusicObject>();
    /**
     * Set by the tab factory when the single view is built and null before that; hasChanges treats
     * null as no reorder.
     */
    private OfflineEditionListView<MusicObject> mOfflineEditionListView = null;
    /**
     * True only after the background call enabling on-the-go edition has succeeded; finish() only
     * pops the back stack while it is false.
     */
    private boolean mEditModeEnabled = false;

    /**
     * Passes the offline state read at construction time and no aux button, and registers itself
     * as the edition-aware delegate so list edit events come back to this fragment.
     */
    public OfflineEditionFragment() {
        super(OfflineController.isOffline(), AbstractGridAndListViewAdapter.EAuxButtonType.NONE, false);
        mEditionAwareDelegate = this;
    }

    @Override
    public void onStarted(Bundle arguments) {
        super.onStarted(arguments);
        // The UI enters edit mode at once, before the background call below has completed.
        setEditModeEnabled(this, true, true);
        mDelegate.onEditModeEnabledStateChanged(true);

        DialogsBuilder.startNewDialogTask(
                this.getActivity(),
                "",
                "",
                new DialogsBuilder.Task.Delegate() {
                    @Override
                    public boolean onExecutingOnBackground() {
                        return MusicService.setOnTheGoEditionEnabled(true);
                    }
                },
                new DialogsBuilder.Task.Listener() {
                    @Override
                    public void onExecutionCompleted(boolean result) {
                        // A false result leaves the flag false, so finish pops the back stack
                        // without trying to disable edition first.
                        mEditModeEnabled = result;
                    }
                },
                250
        );

        //Route the action bar home button through the apply-changes check.
        if (getActivity() != null && ((MainActivity) getActivity()).getActionBarWidget() != null) {
            ((MainActivity) getActivity()).getActionBarWidget().setActionBarHomeButtonDelegate(new AbstractActionBar.ActionBarHomeButtonDelegate() {
                @Override
                public void onActionBarHomeButtonPressed() {
                    // A home press follows the same path as leaving edit mode: confirm when
                    // anything changed, otherwise finish.
                    if (hasChanges()) {
                        showConfirmationDialog();
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onStopped(Bundle arguments) {
        // Undoes onStarted: edit mode off, home button delegate removed, edition disabled in the
        // background.
        mDelegate.onEditModeEnabledStateChanged(false);
        ((MainActivity) getActivity()).getActionBarWidget().setActionBarHomeButtonDelegate(null);

        DialogsBuilder.startNewDialogTask(
                this.getActivity(),
                "",
                "",
                new DialogsBuilder.Task.Delegate() {
                    @Override
                    public boolean onExecutingOnBackground() {
                        return MusicService.setOnTheGoEditionEnabled(false);
                    }
                },
                new DialogsBuilder.Task.Listener() {
                    @Override
                    public void onExecutionCompleted(boolean result) {
                        // The flag is cleared whatever the result, so a later finish will not try
                        // to disable edition again.
                        mEditModeEnabled = false;
                    }
                },
                250
        );

        super.onStopped(arguments);
    }

    // === Abstract list and grid fragment implementation ===

    @Override
    protected TabsBasedFragment.TabHostEntryFactory<MusicObject> getNewTabHostEntryFactory() {
        // One tag with a hidden indicator and no name gives a single plain list view.
        return new TabsBasedFragment.TabHostEntryFactory<MusicObject>() {

            @Override
            public boolean isTabIndicatorVisible() {
                return false;
            }

            @Override
            public int getNumberOfTags() {
                return 1;
            }

            @Override
            public String getName(Context context, int byIndex) {
                return null;
            }

            @Override
            public AbstractGridAndListView<MusicObject> getNewViewHolder(Context context, int forTabWithIndex) {
                // Kept in a field because deletion, the change check and applying the edit all
                // read its adapter.
                mOfflineEditionListView = new OfflineEditionListView<MusicObject>(
                        context,
                        null,
                        MusicObject.DataSource.OFFLINE,
                        MusicObject.DataType.ALL,
                        OfflineEditionFragment.class.getSimpleName(),
                        null,
                        OfflineEditionFragment.this.getMaximumWidth(),
                        OfflineController.isOffline(),
                        AbstractGridAndListViewAdapter.EAuxButtonType.NONE,
                        false
                );
                return mOfflineEditionListView;
            }

            @Override
            public void OnTabDidChanged(Context context, int toPosition) {
                //Analytics Hook
                Analytics.getInstance().logScreenChanged(context, getAnalyticsTag(Analytics.Tag.SCREEN_NAME));
            }
        };
    }

    @Override
    public String getPageTitle(Resources resources) {
        return this.getString(R.string.lbl_drawer_item_offline);
    }

    @Override
    public String getPageSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected String getAnalyticsTag(Analytics.Tag tag) {
        // Only SCREEN_NAME has a value; every other tag returns null.
        switch (tag) {
            case SCREEN_NAME:
                return "OfflineEdition";
        }
        return null;
    }

    @Override
    public ArrayList<MusicObject> onDeleteItems(ArrayList<MusicObject> items) {
        // no need.
        return null;
    }

    @Override
    public void onEditModeStateChanged(boolean enabled) {
        //if disabled, offer the decision to apply changes or not
        if (!enabled) {
            // Leaving edit mode with changes asks whether to apply them; without changes it leaves
            // straight away.
            if (hasChanges()) {
                showConfirmationDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onMoveItem(MusicObject item, int fromPosition, final int toPosition, final AbstractGridAndListViewAdapter<MusicObject> adapter) {
        //recalculate the edited offline list with the new order
        OfflineService.getInstance().calculateOfflineEditedList(this.getActivity(), (OfflineEditionListAdapter) adapter);
        return true;
    }

    @Override
    public void onItemSelectionChanged(MusicObject item, boolean selected) {
        // no need.
    }

    @Override
    public void setEditButtonState(boolean isEnabled) {
        // no need.
    }

    @Override
    public ArrayList<MusicObject> onDeleteCheckedItems(ArrayList<MusicObject> items) {
        // keep track of the deleted entries
        mDeletedEntries.addAll(items);

        OfflineEditionListAdapter adapter = (OfflineEditionListAdapter) mOfflineEditionListView.getListAdapter();
        //remove the footer disclaimer once every entry has been deleted
        ArrayList<MusicObject> backline = adapter.getOriginalData();
        // Example: with 5 original entries, deleting 2 and then 3 brings the running total to 5,
        // equal to the original size, so the footer disclaimer is removed.
        if (mOfflineEditionListView != null && mDeletedEntries.size() == backline.size()) {
            adapter.removeOfflineFooterDisclaimerView();
        }

        //recalculate the edited offline list without the deleted entries
        OfflineService.getInstance().calculateOfflineEditedList(this.getActivity(), (OfflineEditionListAdapter) mOfflineEditionListView.getListAdapter(), mDeletedEntries);
        // Returns the same items it was given; the recompute above receives every entry deleted so
        // far, not only this batch.
        return items;
    }

    private void showConfirmationDialog() {
        if(mOfflineEditionListView == null){
            finish();
        }

        // Yes applies the edit in a background task and finishes on success; on failure an alert
        // is shown whose OK button also finishes, so either outcome leaves the screen.
        DialogsBuilder.Button yes = new DialogsBuilder.Button(this.getString(R.string.lbl_btn_yes), new DialogsBuilder.Button.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DialogsBuilder.startNewDialogTask(
                        OfflineEditionFragment.this.getActivity(),
                        OfflineEditionFragment.this.getString(R.string.lbl_offline_edit_notice_apply_changes_failure_title),
                        OfflineEditionFragment.this.getString(R.string.lbl_offline_edit_notice_applying_changes_msg),
                        new DialogsBuilder.Task.Delegate() {
                            @Override
                            public boolean onExecutingOnBackground() {
                                // With no adapter there is nothing to apply, so the task reports
                                // success and the screen finishes.
                                OfflineEditionListAdapter adapter = (OfflineEditionListAdapter) mOfflineEditionListView.getListAdapter();
                                if (adapter == null) {
                                    return true;
                                } else {
                                    // Sends the accumulated deletions together with the adapter's
                                    // current item order.
                                    return MusicService.offlineEdit(mDeletedEntries, adapter.getItems());
                                }
                            }
                        },
                        new DialogsBuilder.Task.Listener() {
                            @Override
                            public void onExecutionCompleted(boolean result) {
                                if (result) {
                                    OfflineEditionFragment.this.finish();
                                } else {
                                    DialogsBuilder.getNewAlertDialog(
                                            OfflineEditionFragment.this.getActivity(),
                                            OfflineEditionFragment.this.getString(R.string.lbl_offline_edit_notice_apply_changes_failure_title),
                                            OfflineEditionFragment.this.getString(R.string.lbl_offline_edit_notice_apply_changes_failure_msg),
                                            new DialogsBuilder.Button(OfflineEditionFragment.this.getString(R.string.lbl_btn_ok), new DialogsBuilder.Button.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    OfflineEditionFragment.this.finish();
                                                }
                                            }),
                                            null
                                    ).show();
                                }
                            }
                        }
                );
            }
        });
        // No discards the edits: nothing is sent and the screen just finishes.
        DialogsBuilder.Button no = new DialogsBuilder.Button(this.getString(R.string.lbl_btn_no), new DialogsBuilder.Button.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OfflineEditionFragment.this.finish();
            }
        });

        DialogsBuilder.getNewClickableAlertDialog(
                this.getActivity(),
                this.getString(R.string.lbl_offline_edit_confirm_apply_changes_title),
                this.getString(R.string.lbl_offline_edit_confirm_apply_changes_msg),
                yes,
                no
        ).show();
    }

    /**
     * Disables on-the-go edition in the background, then pops the back stack to index 0. If
     * edition was never enabled, the back stack is popped straight away.
     */
    private void finish() {
        // Edition is disabled before popping; afterwards mEditModeEnabled stays true only if that
        // call returned false.
        if (mEditModeEnabled) {

            DialogsBuilder.startNewDialogTask(
                    this.getActivity(),
                    "",
                    "",
                    new DialogsBuilder.Task.Delegate() {
                        @Override
                        public boolean onExecutingOnBackground() {
                            return MusicService.setOnTheGoEditionEnabled(false);
                        }
                    },
                    new DialogsBuilder.Task.Listener() {
                        @Override
                        public void onExecutionCompleted(boolean result) {
                            mEditModeEnabled = !result;
                            // The activity may be gone by the time the task completes, so both it
                            // and its fragment manager are checked before popping.
                            if (OfflineEditionFragment.this.getActivity() != null && ((MainActivity) OfflineEditionFragment.this.getActivity()).getAppFragmentsManager() != null) {
                                ((MainActivity) OfflineEditionFragment.this.getActivity()).getAppFragmentsManager().popBackStack(0); //finish edition mode
                            }
                        }
                    },
                    250
            );
        } else if (this.getActivity() != null && ((MainActivity) this.getActivity()).getAppFragmentsManager() != null) {
            ((MainActivity) this.getActivity()).getAppFragmentsManager().popBackStack(0); //finish edition mode
        }
    }

    /**
     * compare the original data with the current data, and check whether any entry was deleted
     * @return true if any entry was deleted or the current order differs from the original one
     */
    private final boolean hasChanges() {
        // Any deletion counts as a change without comparing order.
        if(mDeletedEntries.size() > 0) return true;

        if(mOfflineEditionListView != null) {

            // compare array order
            OfflineEditionListAdapter adapter = (OfflineEditionListAdapter) mOfflineEditionListView.getListAdapter();
            ArrayList<MusicObject> backline = adapter.getOriginalData();
            int bLenght = backline.size();

            for (int i = 0; i < bLenght; i++) {
                // Entries are compared by reference. Example: original [A,B,C] against current
                // [A,C,B] differs at index 1 and returns true. The same object at every original
                // index returns false.
                if(backline.get(i) == adapter.getItemAt(i)) continue;
                else return true;
            }

            return false;
        }

        return false;
    }
}
