/*
 * Static helpers that let callers use newer View, ViewConfiguration and KeyCharacterMap calls on
 * any API level by checking Build.VERSION.SDK_INT. Below the required level, each wrapper either
 * does nothing, falls back to the older method, or returns a fixed or caller-supplied value. It
 * also collects the distinct non-empty account names registered with AccountManager.
 */
package com.valvoria.nmusic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class APIDependency {
	/**
	 * Same values as View.LAYER_TYPE_NONE, SOFTWARE and HARDWARE, so they can be passed straight
	 * to setLayerType.
	 */
	public static final int LAYER_TYPE_NONE = 0;
	public static final int LAYER_TYPE_SOFTWARE = 1;
	public static final int LAYER_TYPE_HARDWARE = 2;
	
	/**
	 * Mapped one-to-one onto the View.OVER_SCROLL_* constants by setOverScrollMode.
	 */
	public enum OverscrollMode {
		NEVER,			//OVER_SCROLL_NEVER
		ALWAYS,			//OVER_SCROLL_ALWAYS
		IF_CONTENT_SCROLLS//OVER_SCROLL_IF_CONTENT_SCROLLS
	};
	
	/**
	 * Checks for the existence of a permanent menu key on the device
	 * @return true if the device has a permanent menu key (always true before Honeycomb), false otherwise.
	 */
	public static final boolean hasPermanentMenuKey(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return ViewConfiguration.get(context).hasPermanentMenuKey();
		}
		
		return true;
	}
	
	public static final boolean hasHardwareBackKey() {
		return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	public static final void setBackgroundDrawable(View view, Drawable background) {

	    // setBackground exists from Jelly Bean on; older releases use the deprecated
	    // setBackgroundDrawable with the same effect.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        view.setBackground(background);
	    } else {
	        view.setBackgroundDrawable(background);
	    }
	    
	    // Forces a redraw with the new background.
	    view.invalidate();

	}
	
	public static final void setLayerType(View view, int layerType, Paint paint) {
		// Below Honeycomb the call is skipped entirely and paint is ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(layerType, paint);
		}
	}
	
	@SuppressLint("InlinedApi")
	public static final void setOverScrollMode(View view, OverscrollMode mode) {
		// Below Gingerbread the view has no over-scroll setting, so the call does nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			switch(mode) {
				case NEVER:
					view.setOverScrollMode(View.OVER_SCROLL_NEVER);
					break;
				case ALWAYS:
					view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
					break;
				case IF_CONTENT_SCROLLS:
					view.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
					break;
			}
		}
	}
	
	/**
	 * Returns account names of every account type, or null rather than an empty array when no
	 * account has a usable name.
	 */
	public static String[] getEmailAccounts(Context context) {
		AccountManager manager = AccountManager.get(context); 
		Account[] accounts = manager.getAccounts(); 
		if(accounts != null && accounts.length > 0) {
			final ArrayList<String> emailsAddresses = new ArrayList<String>(accounts.length);
			boolean insert;
			for(Account account : accounts) { 
				// Null accounts and null or empty names are skipped.
				if(account != null && account.name != null && account.name.length() > 0) {
					insert = true;
					// Linear duplicate scan: two accounts named alike under different account
					// types produce a single entry.
					for(String previousAddress : emailsAddresses) {
						if(previousAddress.compareTo(account.name) == 0) {
							insert = false;
						}
					}
					
					if(insert) {
						emailsAddresses.add(new String(account.name));
					}
				} 
			}
			
			if(emailsAddresses.size() > 0) {
				return emailsAddresses.toArray(new String[emailsAddresses.size()]);
			}
		}
		
		return null;
	}
	
	public static final boolean isDirty(View view, boolean defaultValue) {
		// Before Honeycomb the dirty state cannot be queried, so the caller's defaultValue is
		// returned.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? view.isDirty() : defaultValue;
	}
}
