package com.raltenex.sm;

/**
 * The state machine's command queue, which the audio session posts to. Its engine comes with the
 * connection step.
 */
public class SMQueue {
}
