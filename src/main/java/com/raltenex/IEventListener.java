/*
 * Callbacks that split connection state from calls, chat messages and presence, each event a
 * method call on the implementer.
 */
package com.raltenex;

import java.util.Hashtable;

/**
 * Connection and call events that ConnectionController hands to its listeners.
 */
public interface IEventListener {

	void eventBeginConversation();

	void eventConnected();

	void eventConnecting();

	void eventDisconnected(String reason);

	void eventError(String text);

	void eventHangup(int reason);

	void eventIncomingCall(String userId);

	void eventInit();

	void eventOutgoingRequest(String number);

	void eventSessionResponse();

	void eventMessageReceived(String from, String message);

	void eventMessageNotification(int messageType, int notificationId);

	/**
	 * PresenceManager reads this table as number keys mapped to Boolean online values.
	 */
	void eventPresence(Hashtable presences);
}
