package com.raltenex;

import java.util.Vector;

/**
 * What the app asks of the phone: each action is posted to the state machine.
 */
public interface IPhone {

	void connect();

	void disconnect();

	void call(String id);

	void startSession();

	void endSession();

	void hangup();

	/**
	 * Listeners get the IEventListener events; ConnectionManager adds itself when it is
	 * constructed.
	 */
	void addListener(IEventListener listener);

	void removeListener(IEventListener listener);

	void sendMessage(int type, String to, String subject, boolean bcFlag);

	void setStatus(String to, String subject);

	void subscribePresence(Vector ids);

	void unsubscribePresence(Vector ids);
}
