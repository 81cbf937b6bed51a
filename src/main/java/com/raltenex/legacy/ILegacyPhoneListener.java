package com.raltenex.legacy;

/**
 * Told when a GSM call starts and ends.
 */
public interface ILegacyPhoneListener {
    /**
     * Called as a GSM call begins; onCallEnded is its counterpart.
     */
    void onCallStarted();

    void onCallEnded();
}
