package com.raltenex.sm;

/**
 * A state of the state machine, told when the machine enters and leaves it.
 */
public abstract class State {
	/**
	 * Set by the constructor; addState keys the handler by its own argument.
	 */
	protected int state;

	public State(int state) {
		this.state = state;
	}

	public abstract void onEnter();

	public abstract void onExit();

	public abstract long getDuration();
}
