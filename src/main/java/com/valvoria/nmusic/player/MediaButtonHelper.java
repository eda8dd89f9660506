package com.valvoria.nmusic.player;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the media buttons (headset, Bluetooth) to a receiver component.
 */
public class MediaButtonHelper {

	@SuppressWarnings("deprecation")
	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
