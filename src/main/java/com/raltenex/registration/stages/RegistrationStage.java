package com.raltenex.registration.stages;

import android.content.Context;

import com.raltenex.registration.RegistrationManager;

import unnamed.RegistrationResult;

/**
 * One stage of a registration run. A result that isFinished() ends the run with its result;
 * RegistrationResult.proceed() lets the next stage run.
 */
public interface RegistrationStage {

    /**
     * Runs on the caller's thread and may block: FirstConnectStage waits up to the network
     * timeout.
     */
    RegistrationResult execute(Context context, ProgressReceiver receiver, RegistrationManager manager);
}
