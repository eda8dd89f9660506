/*
 * Unwraps a RemoteControlClientCompat and registers its platform RemoteControlClient with the
 * given audio manager.
 */
package com.valvoria.nmusic.player;

import android.media.AudioManager;

/**
 * Registers RemoteControlClientCompat clients with the audio manager.
 */
public class RemoteControlHelper {

	/**
	 * Silences the warning for the deprecated AudioManager registration method.
	 */
	@SuppressWarnings("deprecation")
	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
	}
}
