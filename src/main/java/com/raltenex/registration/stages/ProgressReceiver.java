package com.raltenex.registration.stages;

import com.raltenex.registration.RegistrationManager;

/**
 * Learns which stage a registration run has reached.
 */
public interface ProgressReceiver {

    /**
     * Called with the stage a registration run is entering.
     */
    void onStageChanged(RegistrationManager.Stage stage);
}
