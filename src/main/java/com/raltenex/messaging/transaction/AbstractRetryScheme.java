/*
 * Base for retry policies: the constructor chain fills in defaults of the outgoing type, zero
 * retries and a step of one, and subclasses supply the retry limit and the wait between attempts.
 */
package com.raltenex.messaging.transaction;

public abstract class AbstractRetryScheme {
    private static int INCOMING = 2;
    private static int OUTGOING = 1;
    private int mType;
    protected int retryCount;
    private int retryStep;

    public AbstractRetryScheme() {
        this(OUTGOING);
    }

    public AbstractRetryScheme(int type) {
        this(type, 0);
    }

    public AbstractRetryScheme(int type, int retryCount) {
        this(type, retryCount, 1);
    }

    public AbstractRetryScheme(int type, int retryCount, int retryStep) {
        this.mType = type;
        this.retryCount = retryCount;
        this.retryStep = retryStep;
    }

    public abstract int getRetryLimit();

    public abstract long getWaitingInterval();
}
