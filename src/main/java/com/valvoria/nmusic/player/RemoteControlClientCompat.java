package com.valvoria.nmusic.player;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Lock screen and headset transport controls for the playing track: wraps a RemoteControlClient
 * that sends media button presses to the given PendingIntent.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

	private final RemoteControlClient mActualRemoteControlClient;

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
	}

	/**
	 * Edits the metadata shown with the controls; nothing is shown until apply().
	 */
	public class MetadataEditorCompat {

		private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

		private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
			mActualMetadataEditor = actualMetadataEditor;
		}

		/**
		 * @param key a MediaMetadataRetriever METADATA_KEY_* text key
		 */
		public MetadataEditorCompat putString(int key, String value) {
			mActualMetadataEditor.putString(key, value);
			return this;
		}

		/**
		 * @param key RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK
		 */
		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			mActualMetadataEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			mActualMetadataEditor.apply();
		}
	}

	/**
	 * @param startEmpty true to drop the metadata shown so far
	 */
	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
	}

	/**
	 * @param state one of RemoteControlClient.PLAYSTATE_*
	 */
	public void setPlaybackState(int state) {
		mActualRemoteControlClient.setPlaybackState(state);
	}

	/**
	 * @param transportControlFlags RemoteControlClient.FLAG_KEY_MEDIA_* flags
	 */
	public void setTransportControlFlags(int transportControlFlags) {
		mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	public final RemoteControlClient getActualRemoteControlClientObject() {
		return mActualRemoteControlClient;
	}
}
