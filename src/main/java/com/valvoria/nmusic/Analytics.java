/*
 * A process-wide singleton that coordinates two analytics SDKs. initAll decides for each SDK
 * whether it is usable and records the result in mLoadedSDKs, indexed by enum ordinal. startAll,
 * stopAll and logScreenChanged then act only on SDKs flagged as loaded, so until initAll runs
 * every flag is false and these calls do nothing. startAll and stopAll pass the activity to the
 * session start and end calls of each loaded SDK.
 */
package com.valvoria.nmusic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.nmusic.mib.Mib;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Locale;

import pt.sapo.mobile.android.musicbox.R;

public class Analytics {
	private static Analytics mInstance = new Analytics();
	/**
	 * Sized by the number of SDK values and indexed by ordinal; every entry starts false.
	 */
	private final boolean[] mLoadedSDKs = new boolean[SDK.values().length];
	public enum Tag { SCREEN_NAME };
	public enum SDK { GOOGLE_ANALYTICS, FLURRY_ANALYTICS };
	
	public static Analytics getInstance() {
		return mInstance;
	}
	
	private void init(Context context, SDK sdk) {
		switch(sdk) {
			case GOOGLE_ANALYTICS:
				final String gaId = context.getResources().getString(R.string.ga_trackingId);
				// Google Analytics gets no setup call here; it is only flagged usable when the
				// tracking id resource is non-empty.
				if (gaId == null || gaId.length() <= 0) {
					mLoadedSDKs[sdk.ordinal()] = false;
				} else {
					mLoadedSDKs[sdk.ordinal()] = true;
				}
				
				break;
			
			case FLURRY_ANALYTICS:
				final String flurryApiKey = Mib.services.external.flurry.config.getAndroidApiKey();
				// Flurry needs a non-empty key and API level Gingerbread MR1 or later;
				// FlurryAgent.init runs only when both hold.
				if(flurryApiKey == null || flurryApiKey.length() <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
					mLoadedSDKs[sdk.ordinal()] = false;
				} else {
					FlurryAgent.init(context, flurryApiKey);
					mLoadedSDKs[sdk.ordinal()] = true;
				}
				
				break;
		}
	}
	
	public final void initAll(Context context) {		
		for(SDK sdk : SDK.values()) {
			init(context, sdk);
		}
	}
	
	private void start(Activity activity, SDK sdk) {
		switch(sdk) {
			case GOOGLE_ANALYTICS:
				EasyTracker.getInstance(activity).activityStart(activity);
				break;
			case FLURRY_ANALYTICS:
				FlurryAgent.onStartSession(activity);
				break;
		}
	}
	
	public final void startAll(Activity activity) {		
		for(SDK sdk : SDK.values()) {
			if(mLoadedSDKs[sdk.ordinal()]) {
				start(activity, sdk);
			}
		}
	}
	
	private void stop(Activity activity, SDK sdk) {
		switch(sdk) {
			case GOOGLE_ANALYTICS:
				EasyTracker.getInstance(activity).activityStop(activity);
				break;
			case FLURRY_ANALYTICS:
				FlurryAgent.onEndSession(activity);
				break;
		}
	}
	
	public final void stopAll(Activity activity) {		
		for(SDK sdk : SDK.values()) {
			if(mLoadedSDKs[sdk.ordinal()]) {
				stop(activity, sdk);
			}
		}
	}
	
	public final void logScreenChanged(Context context, String screenName) {
		// Screen names go only to Google Analytics; Flurry is not told about screen changes.
		if(mLoadedSDKs[SDK.GOOGLE_ANALYTICS.ordinal()]) {
			Tracker easyTracker = EasyTracker.getInstance(context);
			// Set screen name.
			easyTracker.set("&cd", screenName);
			// Send a screen view.
			easyTracker.send(MapBuilder
			    .createAppView()
			    .build()
			);
			
			// A null screen name is logged as "(null)" so the format call never receives null.
			DebugTrace.log(Analytics.class, String.format(Locale.ENGLISH, "logScreenChanged: %s", screenName == null ? "(null)" : screenName));
		}
	}
}
