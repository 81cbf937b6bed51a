package com.raltenex.sm.cmd;

/**
 * A command for the state machine; its type picks the transition that handles it.
 */
public interface ICommand {

	/**
	 * Two commands of the same type are handled by the same transition.
	 */
	int getType();

	int getLength();
}
