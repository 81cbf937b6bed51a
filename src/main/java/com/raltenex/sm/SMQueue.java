package com.raltenex.sm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.raltenex.platform.ILogger;
import com.raltenex.sm.cmd.ICommand;
import com.raltenex.sm.cmd.IError;

import java.util.HashMap;
import java.util.Map;

import unnamed.ErrorCommand;
import unnamed.PlatformFactory;

/**
 * The state machine's command queue and engine. Commands run one at a time on the machine's own
 * thread: the transition registered for the current state and the command's type handles it, and
 * its result becomes the next state. A delayed command waits in a numbered slot until it is due
 * or cancelled.
 */
public class SMQueue extends Handler {
	private static final ILogger LOG = PlatformFactory.getLogger("StateMachine");
	/** The slot of commands posted without one. */
	private static final int NO_SLOT = -1;

	/**
	 * These plain HashMaps are read on the machine's thread, so fill them before posting commands.
	 */
	private final Map<Integer, Map<Integer, ITransition>> transitions = new HashMap<Integer, Map<Integer, ITransition>>();
	private final Map<Integer, State> states = new HashMap<Integer, State>();
	/**
	 * Volatile so that getState from other threads sees the latest state. Only the constructor and
	 * enter write it.
	 */
	private volatile int current;

	public SMQueue(int initialState) {
		// Each SMQueue starts its own thread, and nothing here quits it.
		super(startThread());
		current = initialState;
	}

	private static android.os.Looper startThread() {
		HandlerThread thread = new HandlerThread("StateMachine");
		thread.start();
		return thread.getLooper();
	}

	public final void addState(int state, State handler) {
		states.put(state, handler);
	}

	public final void addTransition(int state, int commandType, ITransition transition) {
		Map<Integer, ITransition> byType = transitions.get(state);
		if (byType == null) {
			byType = new HashMap<Integer, ITransition>();
			transitions.put(state, byType);
		}
		byType.put(commandType, transition);
	}

	public final int getState() {
		return current;
	}

	public final void post(ICommand command) {
		// Every undelayed command shares NO_SLOT, so cancel(NO_SLOT) would drop all of them.
		sendMessage(obtainMessage(NO_SLOT, command));
	}

	/**
	 * Replaces whatever waits in the slot.
	 */
	public final void postDelayed(int slot, ICommand command, long delayMillis) {
		// Removes every pending command in the slot, then queues the new one.
		removeMessages(slot);
		sendMessageDelayed(obtainMessage(slot, command), delayMillis);
	}

	public final void cancel(int slot) {
		removeMessages(slot);
	}

	@Override
	public final void handleMessage(Message message) {
		ICommand command = (ICommand) message.obj;
		Map<Integer, ITransition> byType = transitions.get(current);
		ITransition transition = byType == null ? null : byType.get(command.getType());
		if (transition == null) {
			// An unmatched command is dropped, not kept for a later state.
			LOG.info("Command " + command.getType() + " ignored in state " + current);
			return;
		}
		try {
			int next = transition.handle(command);
			// -1 keeps the state without calling onExit or onEnter. Any other value, even the
			// current state, runs both.
			if (next != -1) {
				enter(next);
			}
		} catch (Exception e) {
			LOG.logWarning("Command " + command.getType() + " failed in state " + current, e);
			// A failed error command is not reported again, so an error cannot loop.
			if (!(command instanceof IError)) {
				// The error command goes to the back of the queue. It is handled by the transition
				// for its type in whatever state is current then.
				post(new ErrorCommand(e.getMessage() != null ? e.getMessage() : e.toString(), e));
			}
		}
	}

	private void enter(int next) {
		State old = states.get(current);
		if (old != null) {
			old.onExit();
		}
		// The state changes between onExit and onEnter, so onExit still sees the old state.
		current = next;
		State state = states.get(next);
		if (state != null) {
			state.onEnter();
		}
	}
}
