package com.raltenex.ui;

import android.os.Handler;
import android.os.SystemClock;

import com.raltenex.platform.ILogger;

import unnamed.PlatformFactory;

/**
 * <code>UpdateTimer</code> does pretty much exactly what a regular <code>Timer</code> would do. The difference with this class is that no background thread
 * is required, all activity is fired from the UI thread itself.
 */
public final class UpdateTimer extends Handler {

    private final static ILogger LOG = PlatformFactory.getLogger("UpdateTimer");

    /** The listener. */
    private OnTickListener listener;

    /** A flag to determine if we're scheduled to be fired. */
    private boolean scheduled;

    /** The start time. */
    private long startTime;

    /** The abstract runnable which is the basis for the ticks. */
    private TickRunnable tickRunnable;

    /** The main interval timer. */
    private long interval;
    
    /** The next exact expected fire time for the timer. */
    private long nextTickTime;
    
    /**
     * Constructs a new <code>UpdateTimer</code> object.
     * 
     * @param listener The listener.
     */
    public UpdateTimer(final OnTickListener listener) {
        this.listener = listener;
        
        tickRunnable = new TickRunnable();
    }

    /**
     * Start and enable the timer.
     */
    public void start() {
        // The interval is fixed at one second, matching the whole seconds passed to onTick.
        interval = 1000;
        // uptimeMillis is the clock postAtTime uses, so start time and tick times share one time
        // base.
        startTime = SystemClock.uptimeMillis();
        scheduleTick();
    }

    /**
     * Schedules a tick event.
     */
    void scheduleTick() {
        // This guard keeps more than one tick from being posted. Calling start() while a tick is
        // pending only resets startTime.
        if (!scheduled) {
            scheduled = true;

            final long now = SystemClock.uptimeMillis(); 
            
            // Because of the fact that we must be careful about missing fire intervals, we
            // need to use the "next tick time" rather than "now + interval", in case this
            // method is called "slightly late" for the next invocation.
            long nextTimeToSchedule = nextTickTime + interval;
            // nextTickTime starts at 0, so ticks land on whole multiples of the interval in
            // uptime. The first tick may come in under a second. Late ticks are skipped, not
            // replayed: with next 11000 and now 12500, the 11000 and 12000 ticks are skipped and
            // 13000 is scheduled.
            while (now >= nextTimeToSchedule) {
                nextTimeToSchedule += interval;
            }
            
            postAtTime(tickRunnable, nextTimeToSchedule);
            nextTickTime = nextTimeToSchedule;

            // This runs on every scheduling, including from start(), so onTick(0) fires right
            // away. Integer division reports 1999 ms as 1 second.
            notifyListener();
        }
    }

    /**
     * Cancels the timer.
     */
    public void cancel() {
        removeCallbacks(tickRunnable);
        // Clearing the flag lets a later start() post again; nextTickTime is kept, so ticks stay
        // on the same grid.
        scheduled = false;
    }
    
    /**
     * Notifies our listener of the "tick" event.  
     */
    private void notifyListener() {
        if (listener != null) {
            // Calculate the number of seconds to notify upstream
            final long seconds = (SystemClock.uptimeMillis() - startTime) / 1000;
            listener.onTick(seconds);
        }
    }
    
    /**
     * The runnable for this class which is fired for ticks.
     */
    private final class TickRunnable implements Runnable {
        private final UpdateTimer timer = UpdateTimer.this;
        
        public void run() {
            // Completed the current task handler -- we can now schedule the next one.
            timer.scheduled = false;
            
            timer.scheduleTick();
        }
    }
    
    /**
     * The on tick listener interface.
     */
    public interface OnTickListener {
        /**
         * Invoked on each tick.
         *
         * @param seconds The number of seconds since the timer was started.
         */
        void onTick(long seconds);
    }
}
