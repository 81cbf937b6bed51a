/*
 * Wraps one ToneGenerator for the call-waiting tone; the volatile flag makes stop call stopTone
 * only after play has started the tone.
 */
package unnamed;

import android.media.ToneGenerator;

public final class ToneController
{
  private ToneGenerator toneGenerator = null;
  private volatile boolean playing = false;

  public ToneController(int stream, int volume) {
    this.toneGenerator = new ToneGenerator(stream, volume);
  }

  private boolean isPlaying() {
    return this.playing;
  }

  public final void play() {
    this.toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
    this.playing = true;
  }

  public final void stop() {
    if ((this.toneGenerator != null) && (isPlaying())) {
      this.toneGenerator.stopTone();
      this.playing = false;
    }
  }

  private void playBeep() {
    this.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
  }

  public final void release()
  {
    // Stopping first halts a playing tone before the generator's resources are freed.
    stop();
    this.toneGenerator.release();
  }
}
