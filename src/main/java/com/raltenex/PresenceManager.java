package com.raltenex;

/**
 * The contacts' presence; the presence step fills it in.
 */
public final class PresenceManager {
}
