package com.raltenex.sm;

import com.raltenex.sm.cmd.ICommand;

/**
 * Reacts to one command in one state.
 */
public interface ITransition {

	/**
	 * Returns the next state, or -1 to stay in the current one.
	 */
	int handle(ICommand command) throws Exception;
}
