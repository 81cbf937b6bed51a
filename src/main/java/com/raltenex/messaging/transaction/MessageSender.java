/*
 * Shared send contract that lets ImvMessageSender hand unreachable recipients to an
 * SmsMessageSender.
 */
package com.raltenex.messaging.transaction;

import com.google.android.mms.MmsException;

public interface MessageSender {
    public static final String SEPARATOR = ";";

    public boolean sendMessage(long token) throws MmsException;
}
