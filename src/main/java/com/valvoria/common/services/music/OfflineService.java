/*
 * Polls the music service's on-the-go download state on a Handler every five seconds and turns
 * each change into callbacks on registered OfflineListener objects. A single shared instance holds
 * the listener list, an OfflineHandler that keeps the last reported snapshot, and a long[] of
 * edit-list results. calculateOfflineEditedList runs its calculation through a dialog task and
 * stores the result under mCalcSyncObject. It then hands the result to the adapter and forces an
 * immediate poll, which takes its predicted used space from that result. Polling starts from
 * getInstance unless the controller reports offline, and it continues while mServiceIsWorking
 * stays true.
 */
package com.valvoria.common.services.music;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.nmusic.DialogsBuilder;
import com.valvoria.nmusic.DialogsBuilder.Task;
import com.valvoria.nmusic.OfflineController;
import com.valvoria.nmusic.mib.Mib;
import com.valvoria.nmusic.ui.fragments.anchor.offline.OfflineEditionListAdapter;

import java.util.ArrayList;

import pt.sapo.mobile.android.musicbox.R;

public class OfflineService {
	/**
	 * Positions within the long[] returned by MusicService.offlineCalculateEditedList and kept in
	 * mCalculatedInfo; only PREDICTED_USED_SPACE_INDEX is read here, by the poll.
	 */
	public static final int COLLECTION_TOTAL_SIZE_INDEX	= 0;
	public static final int MAX_USABLE_SPACE_INDEX	= 1;
	private static final int PREDICTED_USED_SPACE_INDEX	= 2;
	public static final int MAX_INDEX_TO_KEEP_INDEX = 3;
		
	private static OfflineService mInstance = null;
	/**
	 * Set by start and cleared by stop; the poll reschedules itself only while it is true, and
	 * start checks it so a running poll loop is not duplicated.
	 */
	private boolean mServiceIsWorking = false;
	private final Object mCalcSyncObject = new Object(); 
	/**
	 * Last edit-list calculation result, or null before any arrives; while non-null its
	 * predicted-used-space entry replaces the service's total required space in edit-mode reports.
	 */
	private long[] mCalculatedInfo	= null;
	private ArrayList<OfflineListener> mListeners = null;
	
	/**
	 * Built with Handler's no-argument constructor when the instance is created, so its messages,
	 * and every listener callback it makes, run on the looper of the thread that first calls
	 * getInstance.
	 */
	private final OfflineHandler mHandler = new OfflineHandler();
	
	private OfflineService(){
    	mListeners = new ArrayList<OfflineListener>();		
	}
	
	/**
	 * Creates the shared instance on first use and calls start on every call; start posts a first
	 * poll only when polling is not already running and OfflineController.isOffline() is false, so
	 * repeated calls do not stack poll loops.
	 */
	public static OfflineService getInstance() {
		if (mInstance == null) 
            mInstance = new OfflineService();
		mInstance.mHandler.start();
		return mInstance;
	}
	
	/** Registration of package listeners **/
	public void registerListener(OfflineListener listener){
		// The contains check keeps each listener in the list at most once, so it gets one callback
		// per event; unregistering an absent listener does nothing.
		if (!mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}
	
	public void unregisterListener(OfflineListener listener){
		if (mListeners.contains(listener)){
			mListeners.remove(listener);
		}
	}
	
	public interface OfflineListener {
    	/**
    	 * This method is invoked when the global progression of the download
    	 * task changes.
    	 * @param progressionValue the current download progression value
    	 */
    	void onGlobalProgressChanged(short progressionValue);
    	/**
    	 * This method is invoked when the current downloading/erasing items
    	 * change.
    	 * @param album the current container name
    	 * @param track the current track name
    	 */
    	void onTrackChanged(String album, String track);
		/**
		 * Reports download progress for the current container when one is known, otherwise for the
		 * current track, with the matching type and id.
		 */
		void onItemProgressChanged(MusicObjectType type, long id,
				byte progressionValue);
    	/**
    	 * This method is invoked when the service turns
    	 * to working (true) or idle (false).
    	 * It may also be verifying while working.
    	 */
    	void onWorkingStateChanged(boolean isWorking, boolean isVerifying);
		/**
		 * Sent when edit mode toggles, when used space moves while it is on, and on forced polls;
		 * predictedUsedSpace comes from the last calculation, or else from the total required
		 * space.
		 */
		void onEditModeStateChanged(boolean isEnabled, long predictedUsedSpace);
		/**
		 * Invoked when the selection state of an object has been updated.
		 */
		void onUpdatedSelectedObject(final MusicObject object, boolean selected);
    }
	
	/**
	 * Passes the selection change straight to every registered listener, in registration order, on
	 * the caller's thread.
	 */
	public void updatedSelectedObject(final MusicObject object, boolean selected){
	    for (OfflineListener nl : mListeners) {
	        nl.onUpdatedSelectedObject(object, selected);
	    }
	}

	/**
	 * Only sets a flag; the next scheduled poll then re-sends edit-mode and working state even
	 * when unchanged, and clears the flag.
	 */
	public void forceOfflineServiceUpdate(){
		mHandler.force();
	}
	
	public int getNumberOfDaysToExpireOfflineContent(){
		int loginTimestamp = Mib.services.music.config.getSessionTokenTimestamp();
		long currentTimestampInSecsUTC = System.currentTimeMillis()/1000; // in seconds 
		// A timestamp of zero or less counts as no time elapsed, so the full allowance is
		// returned.
		long daysWithoutLogin = loginTimestamp > 0 ? (currentTimestampInSecsUTC - loginTimestamp) : 0;
		// Integer division drops partial days: 200000 seconds since login gives 200000 / 86400 = 2
		// days, so a 30-day allowance returns 28.
		daysWithoutLogin/=(60*60*24);
		// Clamped at zero, so content past its allowance reports 0 rather than a negative count.
		return (int)Math.max(Mib.services.music.config.getOfflineMaxNumberOfDaysWithoutLogin() - daysWithoutLogin, 0);
	}

	public final void calculateOfflineEditedList(final Context context, final OfflineEditionListAdapter adapter){
		calculateOfflineEditedList(context, adapter, null);
	}
	
	public final void calculateOfflineEditedList(final Context context, final OfflineEditionListAdapter adapter, final ArrayList<MusicObject> exceptions){
		DialogsBuilder.startNewDialogTask(context, context.getString(R.string.lbl_offline_edit_confirm_apply_changes_title), context.getString(R.string.lbl_offline_edit_confirm_apply_changes_msg), new Task.Delegate(){
			@Override
			public boolean onExecutingOnBackground() {
				boolean success = false;
				if (adapter != null){
					// Create new list of objects only for operations
					ArrayList<MusicObject> objects = new ArrayList<MusicObject>(adapter.getCount());
					for (MusicObject mobj : adapter.getItems()){
						// Check if object exists within exceptions
						if (exceptions != null){
							// Matching uses equals through contains; excluded objects are only
							// left out of the calculation, not removed from the adapter.
							if (exceptions.contains(mobj))
								continue;
						}
						objects.add(mobj);
					}
					long[] items = MusicService.offlineCalculateEditedList(objects);
					// The result replaces any earlier one, including when it is null; success
					// reflects only whether a result came back.
					synchronized(mCalcSyncObject){
						mCalculatedInfo = items;
						success = mCalculatedInfo != null; 
					}
				}
				return success; 
			}
		},
		new Task.Listener(){
			@Override
			public void onExecutionCompleted(boolean success){
				if (adapter != null){
					// The adapter receives mCalculatedInfo even on failure, when it may be null or
					// an earlier result.
					synchronized(mCalcSyncObject){
						adapter.setCalculatedInfo(mCalculatedInfo);
					}
					adapter.notifyDataSetChanged();
				}
				// Dropping the pending poll and posting one now sends the new predicted used space
				// to listeners without a wait of up to five seconds, and keeps a single poll
				// message queued.
				mHandler.removeMessages(OfflineHandler.POLLING_MSG_CODE);
				mHandler.sendEmptyMessage(OfflineHandler.POLLING_MSG_CODE);
			}
		}, 2000);
	}
    
    private class OfflineHandler extends Handler {
    	
    	private final static int POLLING_MSG_CODE = 0; 
    	private final static int MSG_REFRESH_TIMEOUT = 5000;
		/**
		 * Last reported snapshot of the on-the-go state; each poll compares fresh values with
		 * these and updates them only when it notifies.
		 */
		private long mCurrentTrackId;
		private MusicObjectType mCurrentTargetType;
		private MusicObjectType mCurrentContainerType;
		private long mCurrentContainerId;
		private byte mCurrentContainerProgress;
		private short mGlobalProgress;
		
		private String mContainerName;
		private String mTrackName;
		
    	boolean mWorking = false;
    	boolean mVerifying = false;
    	boolean mEditModeEnabled = false;
		private long mCurrentlyUsedSpace;
		private byte mCurrentTrackProgress;
		private boolean mForce = false;
		
		OfflineHandler() {
		}
		
		public void start() {
			if (!mServiceIsWorking && !OfflineController.isOffline()){
				mServiceIsWorking = true;
				sendEmptyMessage(POLLING_MSG_CODE);
			}
		}
		
		/**
		 * Only clears the flag, so a poll already queued still runs once but schedules no
		 * successor.
		 */
		public void stop() {
			mServiceIsWorking = false;
		}

		public void force() {
			mForce = true;
		}
		
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case POLLING_MSG_CODE: {
					// Request working state
					boolean working = MusicService.getOnTheGoIsWorking();
					MusicObjectType targetType = MusicService.getOnTheGoCurrentTargetType();
					MusicObjectType containerType = MusicService.getOnTheGoCurrentContainerType();
					long containerId = MusicService.getOnTheGoCurrentContainerId();
					byte containerProgress = MusicService.getOnTheGoCurrentContainerProgress();
					long trackId = MusicService.getOnTheGoCurrentTrackId();
					byte trackProgress = MusicService.getOnTheGoCurrentTrackProgress();
					short globalProgress = MusicService.getOnTheGoGlobalProgress();
					boolean verifying = MusicService.getOnTheGoIsVerifying();
					
					// Uses the predicted used space from the last edit-list calculation when there
					// is one, otherwise the service's total for the current audio quality.
					long usedSpace = mCalculatedInfo != null ? mCalculatedInfo[PREDICTED_USED_SPACE_INDEX] : MusicService.getTotalRequiredSpaceForCurrentAudioQuality(); 
					
					boolean containerChanged = containerType != mCurrentContainerType || containerId != mCurrentContainerId;
					// Progress counts as a track change, so the track name is fetched again on
					// every progress step of the same track.
					boolean trackChanged = trackId != mCurrentTrackId || trackProgress != mCurrentTrackProgress;
					boolean globalChanged = globalProgress != mGlobalProgress;
					// If there are changes
					boolean changed = targetType != mCurrentTargetType || containerChanged || 
							containerProgress != mCurrentContainerProgress || trackChanged || globalChanged;
					
					boolean editModeChanged = false;
					boolean editModeEnabled = MusicService.getOnTheGoIsEditionEnabled();
					// Edit mode counts as changed when it toggles, or while it stays on and used
					// space moves, for example from 100 to 150.
					if (editModeEnabled != mEditModeEnabled || (editModeEnabled && usedSpace != mCurrentlyUsedSpace)){
						editModeChanged = true;
					}
					
					if (editModeChanged || mForce){
						mEditModeEnabled = editModeEnabled;
						mCurrentlyUsedSpace = usedSpace;
				        for (OfflineListener nl : mListeners) {
				        	nl.onEditModeStateChanged(mEditModeEnabled, mCurrentlyUsedSpace);
				        }
					}
					
					// Working and verifying state is reported only outside edit mode.
					if (!editModeEnabled && (working != mWorking || verifying != mVerifying || mForce)){
						mWorking = working;
						mVerifying = verifying;
						
						// Notifies working listener
						for (OfflineListener l : mListeners) {
							l.onWorkingStateChanged(mWorking, mVerifying);
						}
					}
					
					// By now mEditModeEnabled equals the freshly read value, because any
					// difference set editModeChanged above; while edit mode is on the snapshot
					// stays frozen, so leaving it reports every change gathered in the meantime.
					if (changed && !mEditModeEnabled){
						mCurrentTargetType = targetType;
						mCurrentContainerType = containerType;
						mCurrentContainerId = containerId;
						mCurrentContainerProgress = containerProgress;
						mCurrentTrackId = trackId;
						mCurrentTrackProgress = trackProgress;
						mGlobalProgress = globalProgress;

						if (trackChanged)
							mTrackName = MusicService.getOnTheGoCurrentTrackName();
						if (containerChanged)
							mContainerName = MusicService.getOnTheGoCurrentContainerName();
							
						// Notifies on track changed
						if (containerChanged && mContainerName.length() > 0 || trackChanged && mTrackName.length() > 0){
							for (OfflineListener l : mListeners) {
			    				l.onTrackChanged(mContainerName, mTrackName);
			        		}
						}
						// Then on others
			        	for (OfflineListener l : mListeners) {
			    			l.onGlobalProgressChanged(mGlobalProgress);
			    			// The container is used when its type is set and its id is non-zero,
			    			// otherwise a non-zero track id; with neither, only global progress is
			    			// sent.
			    			if (mCurrentContainerType != null && mCurrentContainerType.ordinal() != -1 && mCurrentContainerId != 0){
			    				l.onItemProgressChanged(mCurrentContainerType, mCurrentContainerId, mCurrentContainerProgress);
			    			}else if (mCurrentTrackId != 0){
			    				l.onItemProgressChanged(MusicObjectType.TRACK, mCurrentTrackId, mCurrentTrackProgress);
			    			}
			    		}
					}
				
					// A force request applies to one poll only.
					mForce = false;
					// Remove any previous POLLING messages
					mHandler.removeMessages(OfflineHandler.POLLING_MSG_CODE);
					// Rescheduling only while the service is working is how stop ends the loop;
					// the removal above keeps at most one poll pending.
					if (mServiceIsWorking){
						// Schedule next polling message
						mHandler.sendEmptyMessageDelayed(OfflineHandler.POLLING_MSG_CODE, MSG_REFRESH_TIMEOUT);
					}
				}
			}
		}
    }
}
