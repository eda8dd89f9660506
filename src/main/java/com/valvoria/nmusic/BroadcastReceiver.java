/*
 * Turns system and app broadcasts into playback commands. Unplugging a headset pauses. The app's
 * own previous, play and next actions call MusicService directly. Hardware media keys become
 * BackgroundService action intents started as service commands. Phone state broadcasts attach a
 * listener that stops playback during calls and resumes it afterwards, and another action opens
 * the main activity in a new task.
 */
package com.valvoria.nmusic;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.valvoria.common.base.debug.DebugTrace;
import com.valvoria.common.services.music.MusicService;

import pt.sapo.mobile.android.musicbox.Application;
import pt.sapo.mobile.android.musicbox.MainActivity;

//
//
//                      BroadcastReceiver
//
//
//
/** Receiver for player control code operations */
public class BroadcastReceiver extends android.content.BroadcastReceiver {

   //
   // Control constants
   //
   public final static int    PLAYER_PLAY_PREVIOUS_REQUEST_CODE = 1;
   /**
    * The action strings are matched case-sensitively in onReceive.
    */
   public final static String PLAYER_PLAY_PREVIOUS_ACTION = "player_play_previous";

   public final static int    PLAYER_PLAY_PLAY_REQUEST_CODE = 2;
   public final static String PLAYER_PLAY_PLAY_ACTION = "player_play";

   public final static int    PLAYER_PLAY_PAUSE_REQUEST_CODE = 3;
   public final static String PLAYER_PLAY_PAUSE_ACTION = "player_pause";

   public final static int    PLAYER_PLAY_NEXT_REQUEST_CODE = 4;
   public final static String PLAYER_PLAY_NEXT_ACTION = "player_play_next";

   public final static int    PLAYER_START_MAIN_ACTIVITY_REQUEST_CODE = 5;
   public final static String PLAYER_START_MAIN_ACTIVITY_ACTION = "player_start_main_activity";

   //
   // State
   //
   private TelephonyManager   mTelephonyManager;
   /**
    * Null until this instance has seen a headset plug broadcast, so the first unplug it sees does
    * not pause.
    */
   private Boolean            mWasConnected= null;

   //
   // Construction
   //
   public BroadcastReceiver() {
      super();
      DebugTrace.registerToken(getClass());
      // The call-state listener is created for each receiver instance and only attached when a
      // phone state broadcast arrives.
      mCellStateListener= new CellStateListener();
   }

   @Override public void onReceive(Context context, Intent intent) {
      String l_action= intent.getAction();

      if (l_action == null) {
       // Nothing to do without an action
      }
      else if (l_action.compareToIgnoreCase(Intent.ACTION_HEADSET_PLUG) == 0) {
         // The state extra is 1 when plugged in; a missing extra defaults to 0 and counts as
         // unplugged.
         boolean                      l_connected= intent.getIntExtra("state", 0) == 1;
         if (l_connected) {
            DebugTrace.log(getClass(), String.format("connected"));
         } else if (mWasConnected != null) { // only pause when a previous plug state is known
            try {
               MusicService.pause();
            } catch (Exception e) {
              Log.e("valvoria", String.valueOf(e.getLocalizedMessage()));
            }
            DebugTrace.log(getClass(), String.format("disconnected"));
         }
         mWasConnected= Boolean.valueOf(l_connected);
      }
      else if (l_action.compareTo(PLAYER_PLAY_PREVIOUS_ACTION) == 0) {
         try {
            MusicService.playPrevious(true);
         } catch(Exception e) {
           Log.e("valvoria", String.valueOf(e.getLocalizedMessage()));
         }
      }
      else if (l_action.compareTo(PLAYER_PLAY_PLAY_ACTION) == 0) {
         try {
            // The play action toggles, so the same action also pauses.
            MusicService.togglePlay();
         } catch(Exception e) {
           Log.e("valvoria", String.valueOf(e.getLocalizedMessage()));
         }
      }
      else if (l_action.compareTo(PLAYER_PLAY_NEXT_ACTION) == 0) {
         try {
            MusicService.playNext();
         } catch(Exception e) {
           Log.e("valvoria", String.valueOf(e.getLocalizedMessage()));
         }
      }
      else if(l_action.equals(Intent.ACTION_MEDIA_BUTTON)) {
         final String    l_intent_action;
         KeyEvent        l_event= (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
         // Only key-down events are acted on, so one press, with its key-up, sends a single
         // command.
         if(l_event.getAction() != KeyEvent.ACTION_DOWN) {
            l_intent_action= null;
         } else {
            switch (l_event.getKeyCode()) {
               case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                  l_intent_action= BackgroundService.ACTION_TOGGLE_PLAYBACK;
               break;
               case KeyEvent.KEYCODE_MEDIA_PLAY:
                  l_intent_action= BackgroundService.ACTION_PLAY;
               break;
               case KeyEvent.KEYCODE_MEDIA_PAUSE:
                  l_intent_action= BackgroundService.ACTION_PAUSE;
               break;
               case KeyEvent.KEYCODE_MEDIA_STOP:
                  l_intent_action= BackgroundService.ACTION_STOP;
               break;
               case KeyEvent.KEYCODE_MEDIA_NEXT:
                  l_intent_action= BackgroundService.ACTION_SKIP;
               break;
               case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                  l_intent_action= BackgroundService.ACTION_REWIND;
               break;
               default:
                  l_intent_action= null;
            }
         }
         if (l_intent_action != null) {
            // Routing keys through BackgroundService lets it update focus and remote state as
            // well; the action strings come from that class's static fields, which its onCreate
            // fills.
            Intent            l_media_intent= new Intent(context, BackgroundService.class);
            l_media_intent.setAction(l_intent_action);
            context.startService(l_media_intent);
         }
      } else if (l_action.equals(PLAYER_START_MAIN_ACTIVITY_ACTION)) {
         Intent      l_new_activity;
         l_new_activity= Application.getInstance().getNewActivityIntent(MainActivity.class);
         // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
         l_new_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(l_new_activity);
      } else if (l_action.equals("android.intent.action.PHONE_STATE")) {
         if (mTelephonyManager == null) {
            mTelephonyManager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
         }
         if (mTelephonyManager != null) {
            // Listening for call state hands control to CellStateListener; the same listener
            // object is reused on repeated broadcasts.
            mTelephonyManager.listen(mCellStateListener, PhoneStateListener.LISTEN_CALL_STATE);
         }
      }
   }

   //
   // Internals
   //
   private CellStateListener mCellStateListener;

   private class CellStateListener extends PhoneStateListener {
      /**
       * Set only when a call stopped music that was playing, so a call made while idle does not
       * start playback when it ends.
       */
      private boolean      mInterrupedByCall;

      @Override public void onCallStateChanged(int state, String incomingNumber) {
         switch(state) {
            case TelephonyManager.CALL_STATE_IDLE: // No call activity
               if (mInterrupedByCall) {
                  try {
                     MusicService.play();
                     // The flag is cleared only after play returns normally; if play throws, the
                     // flag stays set and the next idle state tries again.
                     mInterrupedByCall= false;
                  } catch (Exception e) {
                    Log.e("valvoria", String.valueOf(e.getLocalizedMessage()));
                  }
               }
             break;
             case TelephonyManager.CALL_STATE_OFFHOOK:   // A call is active, dialing or on hold
             case TelephonyManager.CALL_STATE_RINGING:   // Incoming call ringing
               try {
                  if (MusicService.isPlaying()) {
                     // Both ringing and off-hook stop playback, rather than pause it, when
                     // something is playing.
                     MusicService.stop();
                     mInterrupedByCall= true;
                  }
               } catch (Exception e) {
                 Log.e("valvoria", String.valueOf(e.getLocalizedMessage()));
               }
            break;
         }
         super.onCallStateChanged(state, incomingNumber);
      }

   }

}
