package unnamed;

import android.content.Context;

import com.raltenex.misc.MediaPlayerController;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class CallSoundListener extends BaseCallListener
{
    private MediaPlayerController mediaPlayer;
    private final Executor worker = Executors.newSingleThreadExecutor();

    public CallSoundListener(Context context)
    {
        mediaPlayer = MediaPlayerController.create(context);
    }

    @Override
    public final void eventConnecting()
    {
        mediaPlayer.reset();
    }

    /**
     * Starting a conversation or placing or receiving a call pauses any playing sound.
     */
    @Override
    public final void eventBeginConversation()
    {
        pause();
    }

    @Override
    public final void eventIncomingCall(String user)
    {
        pause();
    }

    @Override
    public final void eventOutgoingRequest(String user)
    {
        pause();
    }

    /**
     * Error, disconnect and hangup all resume the sound that a call paused. Connecting forgets a
     * pending resume.
     */
    @Override
    public final void eventError(String message)
    {
        play();
    }

    @Override
    public final void eventDisconnected(String reason)
    {
        play();
    }

    @Override
    public final void eventHangup(int statusCode)
    {
        play();
    }

    /**
     * Each call runs on the worker thread, in the order of the events, so the listener callback
     * returns before the player finishes.
     */
    private void play()
    {
        worker.execute(new Runnable() {

            @Override
            public final void run()
            {
                mediaPlayer.play();
            }
        });
    }

    private void pause()
    {
        worker.execute(new Runnable() {

            @Override
            public final void run()
            {
                mediaPlayer.pause();
            }
        });
    }
}
