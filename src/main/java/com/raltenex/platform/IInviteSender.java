/*
 * Sends an invite described by a SendMessageCommand; failures surface as exceptions.
 */
package com.raltenex.platform;

import unnamed.SendMessageCommand;

public interface IInviteSender {
	void sendInvite(SendMessageCommand sendMessageCommand) throws Exception;
}
