/*
 * A dedicated maximum-priority thread that pulls 16-bit PCM from native code into a Java byte
 * buffer and streams it to an AudioTrack. The constructor sizes the buffer, creates the track, and
 * starts the thread only if native open accepts the buffer. run alternates between an idle wait on
 * idle_condition_ and an inner loop that fills a buffer, waits on pause_condition_ if paused, and
 * writes. play, pause, togglePlay, stopPlayback and flushAfterUnpause steer the loop from other
 * threads by setting flags and opening or closing the two conditions. Volume is kept apart from
 * mute so unmuting restores it, and a fade scales a temporary volume once per written buffer.
 */
package com.valvoria.nmusic;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.ConditionVariable;
import android.util.Log;

import java.nio.ByteBuffer;

public class AtPlayLoop extends Thread {
  protected boolean paused_;
  protected boolean fadeout_;
  protected boolean stop_;
  /**
   * pause_condition_ open means playback may proceed; idle_condition_ open means the outer loop
   * may start filling buffers.
   */
  protected ConditionVariable pause_condition_;
  protected ConditionVariable idle_condition_;
  protected AudioTrack player_;
  protected ByteBuffer pcm_buffer_;
  protected int pcm_buffer_size_;
  protected boolean running_;
  protected boolean mute_;
  protected boolean flush_needed_;
  protected float volume_;
  /**
   * Zero means no fade is in progress; otherwise temp_volume_ is multiplied by it before each
   * write.
   */
  protected float volume_multiplier_;
  protected float temp_volume_;
  
  protected int sample_rate_;

  AudioTrack player() { return player_; };

  public void flushAfterUnpause() {
    Log.d("atloop", "*** Flush will be needed");
    flush_needed_ = true;
    stop_ = false;
    // Opening both conditions wakes the loop whether it is idle or paused; the flush itself
    // happens in run when it resumes from a pause.
    idle_condition_.open();
    pause_condition_.open();
  }
  
  public boolean toggleMute() {
    mute_ = !mute_;
    if (mute_) {
      // Only the track is silenced; volume_ is kept so unmuting restores the previous level.
      player_.setStereoVolume(0, 0);
    } else {
      setVolume(volume_);
    }
    return mute_;
  }

  public boolean isMutted() { 
	  return mute_; 
  }
  
  public void run() {
    while (running_) {
      Log.d("atloop", "*** At audio loop stopped");
      // The track is paused before blocking so it does not play stale data while idle.
      player_.pause();
      //This will stop the loop if we have no audio queued
      idle_condition_.block();
      Log.d("atloop", "*** At audio loop started");
      stop_ = false;
      while (running_) {
        int bytes_copied = fillPcmBuffer();
        // A negative count from native code marks end of data; stop_ ends the inner loop the same
        // way.
        if (bytes_copied < 0 || stop_) {
          //We broke off because we are not running anymore (EOF or stop)
          player_.pause();
          // Closing idle_condition_ makes the outer loop block until play or flushAfterUnpause
          // opens it again.
          idle_condition_.close();
          break;
        } else {
          if (paused_) {
            // Wait until playback is resumed
            pause_condition_.block();
            // Re-closed right after waking so that the loop blocks again if paused_ is still set
            // when the next buffer is handled.
            pause_condition_.close();
            if (stop_) {
              //The previous track must have stopped while we were paused
              //which means we want to stop without putting more audio
              break;
            }
            Log.d("atloop", "*** Unpaused");
            if (flush_needed_) {
              // Drop the audio queued before the flush request
              flush_needed_ = false;
              player_.flush();
              nativeFlush();
              
              Log.d("atloop", "*** Non-nuclear Flush 8.0");
              // Skip the buffer that was filled before the flush
              continue;
            }
          }
          // A flush request that arrives while the loop is not paused is discarded here, so
          // flushAfterUnpause only takes effect across a pause.
          flush_needed_ = false;
          // Restarts the track after a pause, idle period or flush, since each of those left it
          // paused.
          if (player_.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            player_.play();
          }
          adjustVolume();
          player_.write(pcm_buffer_.array(), 0, bytes_copied);
        }
      }
    }
    // Reached only after running_ is false; the same array given to open is handed back to native
    // code.
    close(pcm_buffer_.array());
  }
  
  public AtPlayLoop() {
    // Defaults to 44100 Hz stereo.
    this(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO);
  }

  protected void startFadeOut() {
    temp_volume_ = volume_;
    // Starting from a volume of 1.0, after n buffers the level is 0.9^n; the 29th buffer gives
    // about 0.047, which adjustVolume clamps to 0 and ends the fade.
    volume_multiplier_ = 0.9f;
  }

  protected void cancelFadeOut() {
    // Ends any fade and restores the stored volume unless muted.
    volume_multiplier_ = 0f;
    if (!mute_) {
      player_.setStereoVolume(volume_, volume_);
    }
  }

  protected void adjustVolume() {
    if(volume_multiplier_ != 0) {
        temp_volume_ *= volume_multiplier_;
      // Caps a rising fade at volume_; with the 0.9 multiplier only the lower 0.05 cut-off ends
      // the fade.
      if (temp_volume_ >= volume_) {
        temp_volume_ = volume_;
        volume_multiplier_ = 0;
      } else if (temp_volume_ < 0.05) {
        temp_volume_ = 0;
        volume_multiplier_ = 0;
      }
      if (!mute_) {
        // While muted the fade still advances but the track stays silent.
        player_.setStereoVolume(temp_volume_, temp_volume_);
      }
      Log.d("atloop", String.format("=== fadeout %f %f\n", temp_volume_, volume_multiplier_));
    }
  }
  
  public boolean stopPlayback() {
    idle_condition_.close(); // This prevents the loop from advancing
    stop_ = true;
    pause_condition_.open(); // Will unpause but will not play any more data
    this.interrupt();
    return true;
  }
  
  public boolean play() {
    paused_ = false;
    // Clears fade state along with the pause so playback resumes at full volume.
    fadeout_ = false;
    idle_condition_.open();
    pause_condition_.open();
    cancelFadeOut();
    Log.d("atloop", "### Restart play called\n");
    return true;
  }

  public boolean pause() {
    synchronized(this) {
      if (!paused_) {
        paused_ = true; // Pause state is set
        pause_condition_.close(); // This prevents the loop from advancing
        Log.d("atloop", "### Paused\n");
        player_.pause();
      }
    }
    // After this call paused_ is always true.
    return paused_;
  }

  public boolean togglePlay() {
    synchronized(this) {
      if (paused_) {
        paused_ = false;
        pause_condition_.open();
        Log.d("atloop", "### Plays\n");
      } else {
        paused_ = true;
        pause_condition_.close();
        Log.d("atloop", "### Paused\n");
        player_.pause();
      }
    }
    // Returns true when the new state is playing.
    return paused_ ? false : true;    
  }

  public boolean isPlaying() {
    // Needs both the pause flag clear and the track actually playing, so it is false while the
    // loop idles between tracks.
    return (!paused_) && (player_.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
  }
  
  protected void finalize() {
    // Clears running_ and opens both conditions so that a blocked thread can leave its loops and
    // reach the native close.
    running_ = false;
    pause_condition_.open();
    idle_condition_.open();
    this.interrupt();
    if (player_ != null) {
      player_.release();
      player_ = null;
    }
  }
  
  public float setVolume(float a_volume) {
    volume_ = a_volume;
    if (!mute_)
      player_.setStereoVolume(a_volume, a_volume);
    return a_volume;
  }
  
  public AtPlayLoop(int a_sample_rate, int a_channel_config) {
    sample_rate_ = a_sample_rate;
    pcm_buffer_size_ = 
      AudioTrack.getMinBufferSize(
        sample_rate_, 
        a_channel_config, 
        AudioFormat.ENCODING_PCM_16BIT);
    // The buffer is at least 32768 bytes, even when the minimum is smaller or getMinBufferSize
    // returns a negative error code; for example, a minimum of 14144 becomes 32768.
    if (pcm_buffer_size_ < 32768) {
      pcm_buffer_size_ = 32768;
    }
    pcm_buffer_ = ByteBuffer.allocate(pcm_buffer_size_);
    // The loop starts unpaused but idle, so nothing is written until play or flushAfterUnpause
    // opens idle_condition_.
    pause_condition_ = new ConditionVariable(true);
    idle_condition_ = new ConditionVariable(false);
    stop_ = false;
    paused_ = false;
    mute_ = false;
    flush_needed_ = false;
    volume_ = 1.0f;
    volume_multiplier_ = 0;
    temp_volume_ = volume_;
    player_ =
      new AudioTrack(
        AudioManager.STREAM_MUSIC,
        sample_rate_,
        a_channel_config,
        AudioFormat.ENCODING_PCM_16BIT,
        pcm_buffer_size_,
        AudioTrack.MODE_STREAM);

    setVolume(volume_);
    setName(AtPlayLoop.class.getName());
    setPriority(Thread.MAX_PRIORITY);
    // If native open rejects the buffer, running_ stays false and the thread is never started.
    running_ = open(pcm_buffer_.array(), pcm_buffer_size_);
    if (running_) {
      start();
    }
  }
  
  /**
   * Static native bridge; run writes bytes_copied bytes from the array passed to open, so
   * fillPcmBuffer's count refers to that array.
   */
  public static native boolean open(byte[] args, int buffer_size);
  public static native int fillPcmBuffer();
  public static native int nativeFlush();
  public static native boolean close(byte[] args);
}
