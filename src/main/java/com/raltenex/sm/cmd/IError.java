package com.raltenex.sm.cmd;

/**
 * A command that reports a failure: its reason and, when there is one, the exception behind it.
 */
public interface IError extends ICommand {

	String getReason();

	/**
	 * Null when the failure has no exception behind it.
	 */
	Exception getException();
}
