/*
 * Requests and abandons audio focus for the music stream. It turns each focus-change callback into
 * a call on a MusicFocusable.
 */
package com.valvoria.nmusic.player;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	public interface MusicFocusable {
		public void onGainedAudioFocus();

		public void onLostAudioFocus(boolean canDuck);
	}

	AudioManager mAM;
	MusicFocusable mFocusable;

	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	public boolean requestFocus() {
		// Returns true only when focus is granted immediately; a failed request returns false.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}

	public void onAudioFocusChange(int focusChange) {
		// With no focusable, focus changes are ignored.
		if (this.mFocusable == null) {
			return;
		}
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			mFocusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			mFocusable.onLostAudioFocus(true);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		// Permanent and transient losses both report canDuck as false, so the focusable cannot
		// tell them apart.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			mFocusable.onLostAudioFocus(false);
			break;
		// Transient gains and unknown codes are ignored; only a full gain calls
		// onGainedAudioFocus.
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
		default:
			break;
		}
	}

}
