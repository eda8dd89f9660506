package com.valvoria.common.services.music;

import android.os.Handler;
import android.os.Message;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicObject.MusicObjectType;
import com.valvoria.common.services.music.MusicServiceDefinitions.DelegateI;
import com.valvoria.common.services.music.MusicServiceDefinitions.ListenerI;
import com.valvoria.common.services.music.MusicServiceDefinitions.MultipleEntriesListenerI;
import com.valvoria.common.services.music.MusicServiceDefinitions.SingleEntryListener;
import com.valvoria.common.services.music.MusicServiceDefinitions.SingleEntryListenerI;
import com.valvoria.common.services.music.MusicServiceDefinitions.Status;
import com.valvoria.common.services.music.UserDataAPI.JSONCacheListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import pt.sapo.mobile.android.musicbox.Application;

/**
 * Static front-end for catalog JSON requests served by the native JSON cache
 */
public abstract class CatalogAPIJsonCache {

	private static final int MSG_WHAT_CHECK_DATA		 	= 1;//check data reception | report results to API user
	private static final int MSG_WHAT_CHECK_DATA_FAST	 	= 2;//check data reception | report results to API user
	private static final int MSG_WHAT_NOTIFY_INVALIDATED	= 3;//notify listeners that a cache-entry was invalitated
	
	/**
	 * Used both as the publish interval and as the delay of every scheduled check.
	 */
	private static final int RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS	= 200;
	/**
	 * Also decides when onGetDataReceived asks for an immediate check, on the 11th data callback
	 * of a request.
	 */
	private static final int RESULTS_REPORT_THRESHOLD_IN_OBJECT_COUNT	= 10;
	
	private static int mThreadPriority					= Thread.MIN_PRIORITY;//dynamic priority at init-time
	
	//JSONCache control information
    private static DelegateI mDelegate;						//pointer to delegate
    /**
     * Maps each listener to the ids it watches. It is always read and written while synchronized
     * on this map.
     */
    private final static ConcurrentHashMap<JSONCacheListener, ArrayList<Integer>> mListeners = new ConcurrentHashMap<JSONCacheListener, ArrayList<Integer>>();

	//handler used to dispatch results
	private static Handler mHandler;
	
	
	static {
		// The no-argument Handler below binds to the Looper of the thread that first loads this
		// class, so that thread must have one. All publishing runs on that thread.
		DebugTrace.registerToken(CatalogAPIJsonCache.class);
		// Priority is cores + 1, capped at 6. For example, 1 core gives 2, 2 cores give 3, and 4
		// cores give 6.
		int cores = Application.getNumCores();
		if (cores > 2) {
			mThreadPriority = 6;
		}
		else {
			mThreadPriority = cores + 1;
		}		
		
		//init static data//
		
		mHandler = new Handler() {
			//****** Message-queue serializer ******//				
			final ArrayList<String> mFinishedOrCancelledTasks 	= new ArrayList<String>();
			final ArrayList<String> mRetryQueue					= new ArrayList<String>();

			long mLastCheck	= 0;
			@Override
			public void handleMessage(Message msg) {//DO NOT BLOCK THIS THREAD. THIS IS A CENTRAL PROCESSING POINT;
				// Both kinds run the same work. The separate FAST kind lets native callbacks
				// postpone their own check without removing the periodic one.
				if (msg.what == MSG_WHAT_CHECK_DATA || msg.what == MSG_WHAT_CHECK_DATA_FAST) {
					//0 - iterate currently running tasks and publish results to listeners
					synchronized (mRunningRequestsSyncObject) {
						Iterator<Entry<String, RequestData>> running = mRunningRequests.entrySet().iterator();
						if (running != null) {
							String key;
							RequestData request;
							while (running.hasNext() ) {
								Entry<String, RequestData> entry = running.next();
								key = entry.getKey();
								request = entry.getValue();

								long minTime = System.currentTimeMillis() - request.mLastPublishTime;
								int count = request.mItems.size();
								// Publish when items are waiting and any one of these holds: at
								// least 10 items, at least 200 ms since the last publish, this is
								// the first check of the request, or the request has finished or
								// been cancelled. A finished or cancelled request is also
								// processed with no items so that it can be completed and removed.
								// For example, 3 items with 150 ms elapsed on the second check are
								// held until a later pass.
								if (count > 0 && (count >= RESULTS_REPORT_THRESHOLD_IN_OBJECT_COUNT || minTime >= RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS || count > 0 && request.mCheckCount == 0 || request.mFinished || request.mCancelled) || request.mFinished || request.mCancelled) {//publish
									// Status CANCELLED comes from onGetCancelled. Such a request
									// is dropped without any data or completion callback.
									if (request.mStatus == Status.CANCELLED) {
										// Keys are collected and removed only after the iteration
										// over mRunningRequests ends.
										mFinishedOrCancelledTasks.add(key);//remove entry from running map
										continue;
									}
									else {
										if (count > 0) {//publish/flush list entries
											if (request.mListener != null) {
												// Only the first item is delivered to a single-entry
												// listener. The rest are cleared with the list
												// below.
												if (request.mExpectingSingleEntry) {//publish data
													((SingleEntryListener)request.mListener).onTaskDataReceived(request.mReference, request.mItems.get(0));
												}
												else {
													((MultipleEntriesListenerI<MusicObject>)request.mListener).onTaskDataReceived(request.mReference, request.mItems);
												}
											}
											//remove elements from list
											request.mItems.clear();
										}

										//reset tick
										request.mLastPublishTime = System.currentTimeMillis();

										//if request finished/cancelled setup final states and remove entry from running map
										if (request.mFinished || request.mCancelled) {
											// cancel() sets the listener to null. Such requests
											// get no onTaskCompleted, and any error they carry is
											// not passed to the delegate.
											if (request.mListener != null) {//avoid callback if listener is now null
												synchronized (mFinishedRequestsSyncObject) {
													mFinishedRequests.add(request);
												}
											}
											mFinishedOrCancelledTasks.add(key);//remove entry from running map
										}
									}
								}
								//increment request results
								++request.mCheckCount;
							}

							if (mFinishedOrCancelledTasks.size() > 0) {
								for (String uri : mFinishedOrCancelledTasks) {
									mRunningRequests.remove(uri);
								}
								mFinishedOrCancelledTasks.clear();
							}

							//iterate currently pending tasks to retry now they may be retried as a result of completed tasks or...
							mRetryQueue.clear();
							Iterator<String> pending = mPendingRequests.keySet().iterator();
							if (pending != null) {
								RequestData data;
								while (pending.hasNext() ) {
									key = pending.next();
									data = mPendingRequests.get(key);
									if (!data.wasCancelled() ) {
										// A pending request for a uri only runs once no running
										// entry for that uri is left.
										if (mRunningRequests.get(key) == null) {//as a result of running requests removal retry this request
											mRetryQueue.add(key);//add this request to the retry list
										}
									}
									else {
										// Cancelled pending requests are removed from the pending
										// map without ever being started.
										mFinishedOrCancelledTasks.add(key);//remove entry from running map									
									}
								}
							}

							//remove cancelled requests from pending map
							if (mFinishedOrCancelledTasks.size() > 0) {//should only be computed as a result of an explicit cancellation
								for (String uri : mFinishedOrCancelledTasks) {
									mPendingRequests.remove(uri);
								}
								mFinishedOrCancelledTasks.clear();
							}
						}						
					}

					//handle blocking listeners calls outside of synchronization blocks
					synchronized (mFinishedRequestsSyncObject) {
						for (RequestData request : mFinishedRequests) {
							if (request.mListener != null) {
								// An error result is always reported as NOT_PERFORMED, whatever
								// status the request holds.
								request.mListener.onTaskCompleted(request.mReference, (request.mError!=null)?Status.NOT_PERFORMED:request.mStatus);
							}
							
							if (request.mError != null) {
								// mDelegate must be registered before any request can end with an
								// error.
								mDelegate.onError(request.mError);
							}
						}
						mFinishedRequests.clear();
					}

					//handle possible pending operations that may run as a result of completed tasks
					if (mRetryQueue.size() > 0) {
						mPerformList.clear();

						synchronized (mRunningRequestsSyncObject) {
							PerformData data;
							for (String key : mRetryQueue) {
								synchronized (mPendingRequests) {//FIXME: improve sync-boundaries
									RequestData request = mPendingRequests.remove(key);
									mRunningRequests.put(key, request);
									request.mListener.onTaskStarted(request.mReference);
									data = new PerformData(request.mOwner.hashCode(), key, request.mParseableID, request.mSearch, request.mSaveToDisk, request.mFromUser);
									mPerformList.add(data);
								}
							}
						}

						// An index only advances past requests the native side refused. Performed
						// ones are removed in place, so after the loop mPerformList holds only the
						// failures.
						int index = 0;
						while (index < mPerformList.size() ) {
							PerformData data = mPerformList.get(index);
							boolean rv;
							if (data.mSearch) {
								rv = nativeSearch(data.mId, data.mURI);
							}
							else if (data.mFromUser) {
								rv = nativeGetUserJSON(data.mId, data.mURI, data.mParseableID, data.mSaveToDisk);
							}
							else {
								rv = nativeGet(data.mId, data.mURI, data.mParseableID, data.mSaveToDisk);
							}
							if (rv) {
								//no need to increment index we will now present the next item..
								mPerformList.remove(index);//this operation will suffice for now...
							}
							else {
								//keep requests that could not be performed; they are moved back to the pending map below
								++index;
							}
						}
						// Refused retries go back to the pending map, and their listener gets
						// NOT_PERFORMED. With no running entry left for their uri, a later check
						// tries them again.
						synchronized (mRunningRequestsSyncObject) {
							for (PerformData data : mPerformList) {
								RequestData request = mRunningRequests.remove(data.mURI);
								if (request != null) {
									mPendingRequests.put(data.mURI, request);
									request.mListener.onTaskCompleted(request.mReference, Status.NOT_PERFORMED);
								}
							}
						}
						mPerformList.clear();
					}
					mRetryQueue.clear();

					synchronized (mRunningRequestsSyncObject) {//always last to be evaluated after queue walkthrough
						// The periodic check keeps rescheduling itself while anything is running
						// or pending. removeMessages keeps at most one delayed MSG_WHAT_CHECK_DATA
						// queued.
						if (mPendingRequests.size() + mRunningRequests.size() > 0) {
							// This logs the previous check time and the time of the next check,
							// before mLastCheck is updated.
							DebugTrace.log(CatalogAPIJsonCache.class, String.format("mLastCheck = %14d: mNexyCheck = %14d", mLastCheck, mLastCheck + RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS) );
							mLastCheck = System.currentTimeMillis();
							mHandler.removeMessages(MSG_WHAT_CHECK_DATA);
							mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS);
						}
						else {
							DebugTrace.log(CatalogAPIJsonCache.class, String.format("Nothing to check..") );
						}
					}
				}
				else if (msg.what == MSG_WHAT_NOTIFY_INVALIDATED) {
					// Invalidation notices run on the handler thread, under the same lock used by
					// register/unregister.
					synchronized (mListeners) {
						Iterator<JSONCacheListener> iter = mListeners.keySet().iterator();
						if (iter != null) {
							JSONCacheListener listener;
							ArrayList<Integer> ids;
							while (iter.hasNext() ) {
								listener = iter.next();
								ids = mListeners.get(listener);
								// arg1 is boxed to an Integer, so contains compares values.
								if (ids != null && ids.contains(msg.arg1)) {
									if (listener.acceptsCacheEntryInvalidated((String)msg.obj))
									listener.onCacheEntryInvalidated(msg.arg1);
								}
							}
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	
	
	
	/**** boot-time ****/
	
	
	
	
	/**
	 * registerDelegate - Register a delegate for data parsing/error callbacks
	 * 
	 * @param delegate - the Delegate-I object to use for data-parsing and error handling
	 */
	public static final void registerDelegate(DelegateI delegate) {
		// Must be called before any native data or error callback arrives. onGetDataReceived and
		// the handler call mDelegate without a null check.
		mDelegate = delegate;
	}
	
	/**
	 * registerListener - Register a listener for entry invalidations
	 * 
	 * @param listener - the listener to register
	 * @param id - the id to register to
	 */
	public static final void registerListener(JSONCacheListener listener, int id) {
		if (listener != null) {
			synchronized (mListeners) {
				try {
					//set to capture cache-update notifications
					ArrayList<Integer> ids = mListeners.get(listener);
					if (ids == null) {
						ids = new ArrayList<Integer>();
					}
					if (!ids.contains(id)) {
						// Adds a new id only when it is not already present, so each id is stored
						// once per listener.
						ids.add(new Integer(id));
					}
					mListeners.put(listener, ids);
				}
				catch(OutOfMemoryError ex) {}
				catch(Exception ex) {}
			}
		}
	}
	/**
	 * unregisterListener - Unregister a listener from entry invalidations
	 * 
	 * @param listener - the listener to unregister
	 * @param id - the id to unregister
	 */
	public static final void unregisterListener(JSONCacheListener listener, int id) {
		if (listener != null) {
			synchronized (mListeners) {
				try {
					//unset from capturing cache-update notifications
					ArrayList<Integer> ids = mListeners.get(listener);
					if (ids != null && ids.contains(id)) {
						// remove(Object) is needed here. remove(int) would treat id as a list
						// index.
						ids.remove(new Integer(id));
					}
					// A listener with no ids left is dropped from the map.
					if (ids == null || ids.size() == 0) {
						mListeners.remove(listener);
					}
				}
				catch(OutOfMemoryError ex) {}
				catch(Exception ex) {}
			}
		}
	}

	
	
	
	
	/**** Data fetch ****/
	
	
	/**
	 * get - get an entry from the cache(/network if the cach misses)
	 * 
	 * @param a_reference - the reference to be passed on callbacks
	 * @param a_uri - the URI to be queried
	 * @param listener - the single entry listener to be notified
	 * @param a_parseID - the ID of the IMP parser
	 * @param a_owner - the owner of this request
	 * @return a boolean indicating success
	 */
	protected static final boolean get(final int a_reference, final String a_uri, final SingleEntryListenerI<? extends MusicObject> listener, final short a_parseID, final Object a_owner) {
		return get(a_reference, a_uri, listener, a_parseID, true, a_owner, false, true, false);
	}

	/**
	 * get - get an entry from the cache(/network if the cach misses)
	 * 
	 * @param a_reference - the reference to be passed on callbacks
	 * @param a_uri - the URI to be queried
	 * @param listener - the multiple entries listener to be notified
	 * @param a_parseID - the ID of the IMP parser
	 * @param a_owner - the owner of this request
	 * @return a boolean indicating success
	 */
	protected static final boolean get(final int a_reference, final String a_uri, final MultipleEntriesListenerI<? extends MusicObject> listener, final short a_parseID, final Object a_owner) {
		return get(a_reference, a_uri, listener, a_parseID, false, a_owner, false, true, false);
	}

	
	
	
	/**
	 * search - get an entry from the server but not the cache
	 * 
	 * @param a_reference - the reference to be passed on callbacks
	 * @param a_uri - the URI to be queried
	 * @param listener - the multiple entries listener to be notified
	 * @param a_parseID - the ID of the IMP parser
	 * @param a_owner - the owner of this request
	 * @return a boolean indicating success
	 */
	protected static final boolean search(final int a_reference, final String a_uri, final ListenerI<? extends MusicObject> listener, final short a_parseID, final Object a_owner) {
		// Search requests are sent through nativeSearch and are not saved to disk.
		return get(a_reference, a_uri, listener, a_parseID, false, a_owner, true, false, false);
	}	
	
	
	
	
	/**
	 * getCatalogUserData - get an entry from the cache(/server if cache missed) from the user catalog
	 * 
	 * @param a_reference - the reference to be passed on callbacks
	 * @param a_uri - the URI to be queried
	 * @param listener - the single entry listener to be notified
	 * @param a_parseID - the ID of the IMP parser
	 * @param a_owner - the owner of this request
	 * @return a boolean indicating success
	 */
	protected static final boolean getCatalogUserData(final int a_reference, final String a_uri, final SingleEntryListenerI<? extends MusicObject> listener, final short a_parseID, final Object a_owner) {
		return get(a_reference, a_uri, listener, a_parseID, true, a_owner, false, true, false);
	}

	/**
	 * getCatalogUserData - get an entry from the cache(/server if cache missed) from the user catalog
	 * 
	 * @param a_reference - the reference to be passed on callbacks
	 * @param a_uri - the URI to be queried
	 * @param listener - the multiple entries listener to be notified
	 * @param a_parseID - the ID of the IMP parser
	 * @param a_owner - the owner of this request
	 * @return a boolean indicating success
	 */
	protected static final boolean getCatalogUserData(final int a_reference, final String a_uri, final MultipleEntriesListenerI<? extends MusicObject> listener, final short a_parseID, final Object a_owner) {
		return get(a_reference, a_uri, listener, a_parseID, false, a_owner, false, true, false);
	}

	
	
	
	
	/**
	 * getUserData - get user data entries (not saved to disk)
	 * 
	 * @param a_reference - the reference to be passed on callbacks
	 * @param a_uri - the URI to be queried
	 * @param listener - the listener to be notified
	 * @param a_parseID - the ID of the IMP parser
	 * @param a_owner - the owner of this request
	 * @return a boolean indicating success
	 */
	protected static final boolean getUserData(final int a_reference, final String a_uri, final ListenerI<? extends MusicObject> listener, final short a_parseID, final Object a_owner) {
		// User data goes through nativeGetUserJSON and is not saved to disk.
		return get(a_reference, a_uri, listener, a_parseID, false, a_owner, false, false, true);
	}	
	
	
	
	
	
	/**** backend ****/
	
	
	
	
	
	/**
	 * get - generic method to invoke various JNI data get-related methods
	 * 
	 * @param a_reference
	 * @param a_uri
	 * @param listener
	 * @param a_parseID
	 * @param a_expectingSingleEntry
	 * @param a_owner
	 * @param a_search
	 * @param a_saveToDisk
	 * @param a_fromUser
	 * @return a boolean indicating success
	 */
	private static final boolean get(final int a_reference, final String a_uri, final ListenerI<? extends MusicObject> listener, final short a_parseID, final boolean a_expectingSingleEntry, final Object a_owner, final boolean a_search, final boolean a_saveToDisk, final boolean a_fromUser) {
		int errors = 0;
		boolean runningTask 	= false;
		boolean pendingTask 	= false;
		PerformData data		= null;

		synchronized (mRunningRequestsSyncObject) {
			//1- if a task is already present in the request map it will be started already.. nothing to do just add it to the pending map and return..
			if (mRunningRequests.get(a_uri) == null) {
				try {
					mRunningRequests.put(a_uri, new RequestData(a_reference, listener, a_parseID, a_expectingSingleEntry, a_owner, a_search, a_saveToDisk, a_fromUser) );
				}
				catch(OutOfMemoryError ex) {
					++errors;
				}
			}
			else {
				runningTask = true;
			}

			//2 - add task to the pending-map if a task with the same uri has not yet been queued or has started...
			if (runningTask && mPendingRequests.get(a_uri) == null) {
				try {
					mPendingRequests.put(a_uri, new RequestData(a_reference, listener, a_parseID, a_expectingSingleEntry, a_owner, a_search, a_saveToDisk, a_fromUser) );
				}
				catch(OutOfMemoryError ex) {
					++errors;
				}
			}
			else if (mPendingRequests.get(a_uri) != null) {
				pendingTask = true;
			}

			//3- perform the native request only if we havent thrown other errors and this task wasn't started...
			if (errors == 0 && !(runningTask || pendingTask) ) {
				RequestData requestData = mRunningRequests.get(a_uri);
				// The listener and owner must not be null. onTaskStarted is called while the lock
				// is held, before the native call.
				requestData.mListener.onTaskStarted(a_reference);
				// The owner's hashCode is the native id. cancel() passes the same value, so the
				// owner must keep its hashCode stable.
				data = new PerformData(requestData.mOwner.hashCode(), a_uri, requestData.mParseableID, requestData.mSearch, requestData.mSaveToDisk, requestData.mFromUser);
			}
		}

		// The native call runs outside the lock on a snapshot of the request.
		if (data != null) {
			boolean rv;
			if (data.mSearch) {
				rv = nativeSearch(data.mId, data.mURI);
			}
			else if (data.mFromUser) {
				rv = nativeGetUserJSON(data.mId, data.mURI, data.mParseableID, data.mSaveToDisk);
			}
			else {
				rv = nativeGet(data.mId, data.mURI, data.mParseableID, data.mSaveToDisk);
			}
			// When the native side refuses, the running entry is removed so the uri can be
			// requested again. The method then returns false.
			if (!rv) {
				++errors;
				synchronized (mRunningRequestsSyncObject) {
					//the request could not be performed: drop it from the running map and notify the listener
					RequestData requestData = mRunningRequests.remove(a_uri);
					if (requestData != null) {
						requestData.mListener.onTaskCompleted(a_reference, Status.NOT_PERFORMED);
					}
				}
			}
		}
		// True also when the request was only parked as pending behind a running one.
		return errors == 0;
	}
	
	
	
	
	
	/**
	 * cancel - method responsible of cancel application data fetching
	 * 
	 * @param a_owner - the object requesting a cancellation
	 * @return true if the cancellation was successful; false otherwise
	 */
	protected static final boolean cancel(Object a_owner) {
		Iterator<String> map;
		String uri 			= null;
		boolean rv			= false;

		int counter 		= 0;
		int okay			= 0;
		RequestData data;

		//clear the finished/cancelled queue for the 'a_owner'
		synchronized (mFinishedRequestsSyncObject) {
			// Owners are compared by identity. Clearing the listener here stops completion
			// callbacks that are already queued.
			for (RequestData tmp : mFinishedRequests) {
				if (tmp.mOwner == a_owner) {
					tmp.mListener = null;
				}
			}
		}

		//0 - clear the cancellation list
		mCancelList.clear();

		synchronized (mRunningRequestsSyncObject) {	
			//1 - go throw the running tasks and filter them
			map = mRunningRequests.keySet().iterator();
			if (map != null) {
				while (map.hasNext() ) {
					uri = map.next();
					data = mRunningRequests.get(uri);
					if (data.mOwner == a_owner) {
						//mark request as cancelled so we won't be performing any callbacks
						data.setCancelled();
						//prepare a cancellation request..
						mCancelList.add(new PerformData(data.mOwner.hashCode(), uri, (short)0, data.mSearch, data.mSaveToDisk, data.mFromUser));
						// With no listener, the handler skips publishing and completion for this
						// request. The entry itself stays in the map until a later check removes
						// it.
						data.mListener = null;
						++counter;
					}
				}
			}
		}
		//2 - diligence will djust the data lists some time soon, in the mean while lets cancell tasks.. 
		while (mCancelList.size() > 0) {
			PerformData request = mCancelList.remove(0);
			if (request.mSearch) {
				rv = nativeCancelSearch(request.mId, request.mURI);
			}
			else if (request.mFromUser) {
				rv = nativeCancelUserJSON(request.mId, request.mURI);
			}
			else {
				rv = nativeCancel(request.mId, request.mURI);
			}
			if (rv) ++okay;
		}
		//3 - go throw the pending queue and filter owner requests
		synchronized (mRunningRequestsSyncObject) {
			map = mPendingRequests.keySet().iterator();
			if (map != null) {
				mTmpKeyArray.clear();
				while (map.hasNext() ) {
					uri = map.next();
					data = mPendingRequests.get(uri);
					// Pending requests were never started, so removing them counts as a successful
					// cancel.
					if (data.mOwner == a_owner) {
						++counter;
						mTmpKeyArray.add(uri);
						++okay;
					}
				}

				for (String key : mTmpKeyArray) {
					mPendingRequests.remove(key);
				}
				mTmpKeyArray.clear();
			}

			//run 'handler' to finish cancellation checks
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS);
			// True when every matching request was cancelled. This includes the case where the
			// owner had no requests at all.
			return okay == counter;//all cancelled
		}
	}
	
	
	
	
	/**
	 * dump - dump non-finished/running requests
	 */
	public static final void dump() {
		synchronized (mRunningRequestsSyncObject) {
			DebugTrace.log(CatalogAPIJsonCache.class, String.format("DumpJSONCache - JAVA") );
			nativeDump();
			Iterator<String> iter = mRunningRequests.keySet().iterator();
			if (iter != null) {
				while (iter.hasNext() ) {
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("DumpJSONCache - JAVA - @ '%s' - running", iter.next()) );
				}
			}
			iter = mPendingRequests.keySet().iterator();
			if (iter != null) {
				while (iter.hasNext() ) {
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("DumpJSONCache - JAVA - @ '%s' - pending", iter.next()) );
				}
			}
			DebugTrace.log(CatalogAPIJsonCache.class, String.format("DumpJSONCache - JAVA ") );
		}
	}

	
	/**
	 * flush - flush a URI entry from disk
	 * 
	 * @param a_uri - the URI whose corresponding entry is to be flushed out
	 */
	protected static boolean flush(String a_uri) {
		return nativeFlush(a_uri);
	}

	
	
	
	
	/**** Native bridge ****/


	public static native void nativeDump();	
	
	public static native boolean nativeGet(int a_id, String a_uri, short a_parseer_id, boolean a_saveToDisk);
	
	public static native boolean nativeCancel(int a_id, String a_uri);
	
	public static native boolean nativeGetUserJSON(int a_id, String a_uri, short a_parser_id, boolean a_saveToDisk);

	public static native boolean nativeCancelUserJSON(int a_id, String a_uri);

	public static native boolean nativeSearch(int a_id, String a_uri);

	public static native boolean nativeCancelSearch(int a_id, String a_uri);
	
	public static native boolean nativeFlush(String a_uri);
	
	
	
	
	
	
	
	/****** Callback methods to be invoked from native code - specific thread ******/

	


	/**
	 * onGetDataReceived - callback 
	 * 
	 * @param a_id - the id associated with the request
	 * @param a_uri - the uri associated with the native parsing process
	 * @param a_data - the data to process
	 * @param a_size - the size in characters of a_data
	 */
	public static final void onGetDataReceived(int a_id, String a_uri, ByteBuffer a_data, int a_size) {
		if (a_uri != null) {
			// Parsing runs outside the lock through the delegate. A null result is not stored, but
			// it still counts toward mItemsCount.
			MusicObject result = mDelegate.onParseData(a_data, a_size);//1- data parsing through the delegate
				
			int toRead = RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS;
			synchronized (mRunningRequestsSyncObject) {
				RequestData data = mRunningRequests.get(a_uri);
				if (data != null) {//2- synchronized insert
					if (!data.wasCancelled() && result != null)  {
						try {
							if (result.getMusicObjectType() == MusicObjectType.ERROR) {
								data.setError( (ServerError)result);
							}
							else {
								data.add(result);
							}
						}
						catch(OutOfMemoryError ex) {}
						catch(Exception ex) {}
					}

					// When the 11th callback arrives (count 10 before the increment), the check is
					// posted with no delay.
					if (data.mItemsCount == RESULTS_REPORT_THRESHOLD_IN_OBJECT_COUNT) {//improve responsivity
						toRead = 0;
					}
					++data.mItemsCount;
				}
			}

			//if 'item count' has reached the threshold remove somewhat delayed 'read'..still postpone to deliver control back to the 'handler'
			if (toRead != 0) mHandler.removeMessages(MSG_WHAT_CHECK_DATA_FAST);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA_FAST, toRead);//double check imediately 
		}
	}

	
	/**
	 * onGetCompleted - callback 
	 * 
	 * @param a_id - the id associated with the request
	 * @param a_uri - the uri associated with the native parsing process
	 * @param a_success - a boolean indicating 'GET' success
	 */
	public static final void onGetCompleted(int a_id, String a_uri, boolean a_success) {
		if (a_uri != null) {
			int toRead = RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS;
			synchronized (mRunningRequestsSyncObject) {
				RequestData results = mRunningRequests.get(a_uri);
				if (results != null) {
					// The status is OK on success and NOT_PERFORMED otherwise.
					results.setFinished(a_success ? Status.OK : Status.NOT_PERFORMED);//mark pending requests as removable..
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("onGetCompleted(a_uri='%-96s', a_success='%3s')", a_uri, a_success?"yes":"no") );
				}
				else {
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("WTF@onGetCompleted(a_uri='%-96s', a_success='%3s')", a_uri, a_success?"yes":"no") );
				}

				// When any data arrived, it is published at once instead of after the 200 ms
				// delay.
				if (results != null && results.mItemsCount > 0) {
					toRead = 0;
				}
			}
			//if 'item count' has reached the threshold remove somewhat delayed 'read'..still postpone to deliver control back to the 'handler'
			if (toRead != 0) mHandler.removeMessages(MSG_WHAT_CHECK_DATA_FAST);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA_FAST, toRead);//double check imediately 
		}
	}

	/**
	 * onGetCancelled - callback 
	 * 
	 * @param a_id - the id associated with the request
	 * @param a_uri - the uri associated with the native parsing process
	 */
	public static final void onGetCancelled(int a_id, String a_uri) {
		if (a_uri != null) {
			synchronized (mRunningRequestsSyncObject) {
				RequestData results = mRunningRequests.get(a_uri);
				if (results != null) {
					// Marking the request finished lets the handler drop it, and then start any
					// request pending for the same uri.
					results.setFinished(Status.CANCELLED);//allow this request to be run..
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("onGetCancelled(a_uri='%-96s')", a_uri) );
				}
				else {
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("WTF@onGetCancelled") );
				}
			}
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS);
		}	
	}

	/**
	 * onGetFailed - callback 
	 * 
	 * @param a_id - the id associated with the request
	 * @param a_uri - the uri associated with the native parsing process
	 * @param a_error_code - the server/network error code
	 */
	public static final void onGetFailed(int a_id, String a_uri, int a_error_code) {
		if (a_uri != null) {
			synchronized (mRunningRequestsSyncObject) {
				RequestData results = mRunningRequests.get(a_uri);
				if (results != null) {
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("onGetFailed(a_uri='%-128.128s', a_error_code=%2d)", a_uri, a_error_code) );
					// Every native failure is reported as FAILED_NETWORK_REQUEST_TIMEOUT.
					// a_error_code is only logged.
					results.setFinished(Status.FAILED_NETWORK_REQUEST_TIMEOUT);
				}
				else {
					DebugTrace.log(CatalogAPIJsonCache.class, String.format("WTF@onGetFailed") );
				}
			}
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_DATA, RESULTS_REPORT_THRESHOLD_IN_MILLISECONDS);
		}
	}

	
	
	/**
	 * onGetInvalidated - callback
	 * 
	 * @param a_id - the id associated with the invalidated entry
	 * @param a_uri - the URI for which the parseID has become invalid
	 */
	public static final void onGetInvalidated(int a_id, String a_uri) {//don't throw exception on main thread..
		// Posting moves listener calls onto the handler thread. Exceptions and out-of-memory
		// errors are swallowed so they never reach the native caller.
		try {
			Message msg = Message.obtain();
			msg.what = MSG_WHAT_NOTIFY_INVALIDATED;
			msg.arg1 = a_id;
			msg.obj  = a_uri;
			mHandler.sendMessage(msg);
		}
		catch(OutOfMemoryError ex) {}
		catch(Exception ex) {}
	}




	
	
	
	/**
	 * PerformData - fixed perform data
	 */
	protected static class PerformData {

		/**
		 * This is a copy of the values a native call needs, taken under the lock so the call can
		 * run outside it.
		 */
		private final short mParseableID;			//the parser id
		private final boolean mFromUser;
		private final boolean mSaveToDisk;
		private final boolean mSearch;
		private final String mURI;					//a uri for a resource
		private final int mId;						//id for callback data alteration

		public PerformData(int id, String uri, short parseableID, boolean search, boolean saveToDisk, boolean fromUser) {
			mId = id;
			mURI = uri;
			mParseableID = parseableID;
			mSearch = search;
			mSaveToDisk = saveToDisk;
			mFromUser = fromUser;
		}
	}	
	
	
	
	

	/**
	 * Listener - interface to notify callers about cache-entry invalidations
	 */
	public interface Listener {

		/**
		 * onCacheEntryInvalidated - notify data listeners about a cache-entry invalidation
		 *  
		 * @param a_parserID - the parser id to delegate data-parsing logic to
		 */
		void onCacheEntryInvalidated(int a_parserID);
	}		

	
	
	


	//****** Request data structure ******//
	private static final Object mRunningRequestsSyncObject		= new Object();
	/**
	 * Keyed by uri. These maps are changed while mRunningRequestsSyncObject is held.
	 */
	private static ConcurrentHashMap<String, RequestData> mRunningRequests = new ConcurrentHashMap<String, RequestData>();
	private static ConcurrentHashMap<String, RequestData> mPendingRequests = new ConcurrentHashMap<String, RequestData>();
	//***********************************************************************************************************//

	//****** Results data structure ******//
	private static final Object mFinishedRequestsSyncObject		= new Object();
	/**
	 * Guarded by mFinishedRequestsSyncObject. It holds only requests whose listener was non-null
	 * when they finished.
	 */
	private static ArrayList<RequestData> mFinishedRequests		= new ArrayList<RequestData>();
	/**
	 * Used only while mRunningRequestsSyncObject is held in cancel().
	 */
	private static ArrayList<String> mTmpKeyArray				= new ArrayList<String>();

	//****** Internal helper data structure ******//
	private static ArrayList<PerformData> mPerformList			= new ArrayList<PerformData>();
	/**
	 * Filled under the lock in cancel(), then drained outside it.
	 */
	private static ArrayList<PerformData> mCancelList			= new ArrayList<PerformData>();
	//***********************************************************************************************************//







	/**
	 * RequestData - class used to save partial request-data
	 */
	private static class RequestData {

		private final ArrayList<MusicObject> mItems;	//items received for the current request
		private final int mReference;					//the reference for callback alterations
		private final short mParseableID;				//the parser id
		private final boolean mExpectingSingleEntry;	//a flag indicating if we're expecting a single item
		private final boolean mSaveToDisk;				//a flag indicating if entries should be saved on disk (not used/implemented for search-requests)
		private final boolean mFromUser;
		private final boolean mSearch;

		private boolean mFinished 						= false;			//flags
		private boolean mCancelled						= false;
		private Status mStatus							= Status.NOT_PERFORMED;
		/**
		 * Starts at construction, so the 200 ms publish interval counts from when the request is
		 * created.
		 */
		private long mLastPublishTime					= 0;
		private ServerError mError						= null;
		/**
		 * A value of 0 means the first handler pass, which publishes any items at once.
		 */
		private int mCheckCount							= 0;
		/**
		 * Counts every data callback and is never reset. mItems, by contrast, is emptied on each
		 * publish.
		 */
		private int mItemsCount							= 0;		
		private ListenerI<? extends MusicObject> mListener;			//reference to listener for data alterations
		private final Object mOwner;



		public RequestData(int a_reference, ListenerI<? extends MusicObject> a_listener, short a_parseID, boolean a_expectingSingleEntry, Object a_owner, boolean a_search, boolean a_saveToDisk, boolean a_fromUser) {
			mReference = a_reference;
			mListener = a_listener;
			mLastPublishTime = System.currentTimeMillis();
			mItems = new ArrayList<MusicObject>();
			mParseableID = a_parseID;
			mExpectingSingleEntry = a_expectingSingleEntry;
			mOwner = a_owner;
			mSearch = a_search;
			mSaveToDisk = a_saveToDisk;
			mFromUser = a_fromUser;
		}


		/**
		 * add - add data item to list
		 * 
		 * @param a_data - the data item to add
		 * @return - a boolean indicating success
		 */
		public final boolean add(MusicObject a_data) {
			if (a_data != null) {
				return mItems.add(a_data);
			}
			return false;
		}		


		/**
		 * setFinished - update flags to indicate that the request result has been obtained
		 * 
		 * @param a_status - the request status to indicate
		 */
		public final void setFinished(Status a_status) {
			mFinished = true;
			mStatus = a_status;
		}

		/**
		 * setCancelled - flag the request as cancelled
		 */
		public final void setCancelled() {
			mCancelled = true;
		}

		/**
		 * wasCancelled - query the object to find out if this request was cancelled
		 * 
		 * @return - a boolean indicating cancellation status
		 */
		public final boolean wasCancelled() {
			return mCancelled;
		}

		/**
		 * setError - set the request error object
		 * 
		 * @param a_error - a server error object
		 */
		public final void setError(ServerError a_error) {
			mError = a_error;
		}
	}






}
