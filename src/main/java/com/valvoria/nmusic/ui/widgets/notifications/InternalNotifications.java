package com.valvoria.nmusic.ui.widgets.notifications;

import android.app.Activity;
import android.os.ConditionVariable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Queue drained one entry at a time by a worker thread. Show and close calls are posted to the
 * handler of the thread that built the instance.
 */
public class InternalNotifications implements Runnable {
	/*
	 * Notification data
	 */
	public static class NotificationData {
		/*
		 * Duration
		 */
		public static final int DURATION_SHORT = 2500;

		/*
		 * Fields
		 */
		public final int mIconDrawableId;
		public final String mText;
		public final int mDuration;
		
		/*
		 * Constructor
		 */
		public NotificationData(int iconDrawableId, String text, int duration) {
			// store for later creation
			mIconDrawableId = iconDrawableId;
			mText = text;
			mDuration = duration;
		}
	}
	
	/*
	 * Restart delay
	 */
	public static final int RESTART_DELAY_IN_MS = 3000;
	
	/*
	 * Delegate
	 */
	public static interface Delegate {
		/*
		 * Show notification
		 */
		public void onShowInternalNotification(NotificationData data);
		
		/*
		 * Close notification
		 */
		public void onCloseInternalNotification();
	}
	
	/*
	 * Reference holder
	 */
	private static HashMap<Activity, InternalNotifications> mSelf = new HashMap<Activity, InternalNotifications>();
	
	/*
	 * Fields
	 */
	private ConditionVariable mConditionVariable;
	/**
	 * True while an entry is being shown. add() then leaves the condition closed, so new entries
	 * wait for next().
	 */
	private boolean mWaitingForNext = false;
	private Handler mHandler;
	private Thread mThread = null;
	private AtomicBoolean mAborted;
	private ArrayList<NotificationData> mNotifications = new ArrayList<NotificationData>();
	private final Delegate mDelegate;
	
	/*
	 * Constructor
	 */
	public InternalNotifications(Delegate delegate) {
		// store delegate
		mDelegate = delegate;
		
		// condition variable
		mConditionVariable = new ConditionVariable();
		
		// handler for showing the popup
		mHandler = new Handler();
		
		// aborted
		mAborted = new AtomicBoolean(false);
		
		// start run
		mThread = new Thread(this);
		// The worker starts at once. The Handler above binds to the constructing thread's Looper,
		// which must exist.
		mThread.start();
	}

	/*
	 * Constructor
	 */
	public static final InternalNotifications construct(Activity activity, Delegate delegate) {
		// get instance
		if (mSelf.get(activity) != null) {
			// clean prior instance
			mSelf.get(activity).destroy();
		}
		
		// create new and return get
		mSelf.put(activity, new InternalNotifications(delegate));
		// One instance per activity; any earlier instance was destroyed above, so its worker
		// stops.
		return mSelf.get(activity);
	}
	
	/*
	 * Destroy
	 */
	public static final void destroy(Activity activity) {
		// get instance
		InternalNotifications instance = mSelf.remove(activity);
		// The activity must have gone through construct first, or instance is null here.
		instance.destroy();
	}
	
	/*
	 * Get instance
	 */
	public static final InternalNotifications getInstance(Activity activity) {
		return mSelf.get(activity);
	}

	/*
	 * Add notification
	 */
	public final void add(NotificationData data) {
		// sanity check
		if (data != null) {
			synchronized (mNotifications) {
				// store
				mNotifications.add(data);
				
				// open lock
				if (mWaitingForNext == false) {
					// While an entry is on screen, the new one just waits in the queue.
					mConditionVariable.open();
				}
			}
		}
	}
	
	/*
	 * Others
	 */
	public final void next() {
		mConditionVariable.open();
	}

	public final void abort() {
		// clean flags
		synchronized (mNotifications) {
			mNotifications.clear();
		}
		
		// done
		mAborted.set(true);
		// Opening wakes a blocked worker, so it sees the flag and leaves its loop.
		mConditionVariable.open();
	}
	
	private final void destroy() {
		// abort thread
		abort();
		
		// interrupt the thread
		try {
			mThread.interrupt();
		} catch (Exception e) {
			// ignore
		}
	}
	
	public final void restartAfter(int delayMillis) {
		// delay restart
		abort();
		
		// clean existing
		synchronized (mNotifications) {
			mNotifications.clear();
		}
		
		// delayed post
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// clean again
				synchronized (mNotifications) {
					mNotifications.clear();
				}
				
				// abort and restart
				abort();
				// The delayed run clears and aborts again, dropping anything added during the
				// delay before a fresh worker starts.
				start();
			}
		}, delayMillis);
	}
	
	public final void start() {
		// interrupt a running thread
		if (mThread != null) {
			mThread.interrupt();
		}
		
		// create new
		mAborted.set(false);
		mThread = new Thread(this);
		mThread.start();
	}
	
	/*
	 * Thread loop
	 */
	@Override
	public void run() {

		/**
		 * Runnable for pushing the notification
		 */
		abstract class ShowRunnable
		implements Runnable {
			public final NotificationData mData;
			
			public ShowRunnable(NotificationData data) {
				mData = data;
			}
		}

		/**
		 * Timeout runnable
		 */
		abstract class TimeoutRunnable
		implements Runnable {
			public final NotificationData mData;
			
			public TimeoutRunnable(NotificationData data) {
				mData = data;
			}
		}
		
		// loop until aborted
		while (mAborted.get() == false) {
			NotificationData data;
			synchronized (mNotifications) {
				data = (mNotifications.size() > 0 ?
						(NotificationData)mNotifications.remove(0) :
						null);
				// Set under the same lock that add() reads, so an entry added while one is showing
				// does not open the condition.
				mWaitingForNext = (data != null);
			}
			
			// block on condition variable
			if (data == null) {
				mConditionVariable.block();
				// Closed right after waking, so the next block waits for a fresh open().
				mConditionVariable.close();
			} else {
				Runnable lastRunnable;
				
				// create and post
				lastRunnable = new ShowRunnable(data) {
					@Override
					public void run() {
						mDelegate.onShowInternalNotification(mData);
					}
				};
				// The close timeout is queued only if the show post was accepted. It fires at
				// duration + 2000 ms, for example 2500 + 2000 = 4500 ms for DURATION_SHORT. The
				// timeout does not advance the queue; only next() or abort() does.
				if (mHandler.post(lastRunnable) == true) {
					// timeout
					final Runnable timeoutRunnable = new TimeoutRunnable(data) {
						@Override
						public void run() {
							mDelegate.onCloseInternalNotification();
						}
					};
					mHandler.postDelayed(timeoutRunnable, (data.mDuration + 2000));
					
					// block until next
					mConditionVariable.block();
					mConditionVariable.close();
					mHandler.removeCallbacks(timeoutRunnable);
				}
			}
		}
	}
}
