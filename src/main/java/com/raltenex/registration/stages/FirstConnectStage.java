package com.raltenex.registration.stages;

import android.content.Context;

import com.raltenex.connection.ConnectionManager;
import com.raltenex.registration.RegistrationManager;

import unnamed.AppComponents;
import unnamed.RegistrationResult;

/**
 * Last stage: the first login with the certificate just installed. The run goes on when the login
 * succeeds or the network timeout passes; a failed login is left to the connection's retries.
 */
public final class FirstConnectStage implements RegistrationStage {

    @Override
    public final RegistrationResult execute(Context context, ProgressReceiver receiver, RegistrationManager manager) {
        receiver.onStageChanged(RegistrationManager.Stage.FIRST_CONNECT);
        ConnectionManager connection = AppComponents.getInstance().getConnectionManager();
        LoginWaiter waiter = new LoginWaiter();
        // The listener is added before connect so that an immediate onConnected is not missed.
        connection.addListener(waiter);
        connection.connect();
        waiter.await(RegistrationManager.getNetworkTimeoutMillis());
        // Removed after the wait, so later connections never reach this waiter.
        connection.removeListener(waiter);
        // The run proceeds whether the wait ended by login or by timeout.
        return RegistrationResult.proceed();
    }

    private static final class LoginWaiter implements ConnectionManager.Listener {
        private boolean connected;

        final synchronized void await(long timeoutMillis) {
            long end = System.currentTimeMillis() + timeoutMillis;
            try {
                // The loop rechecks the flag and the remaining time after every wakeup, early or
                // spurious.
                while (!connected && System.currentTimeMillis() < end) {
                    wait(end - System.currentTimeMillis());
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the stage ends its wait at once.
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public final synchronized void onConnected() {
            // The flag is set under the lock, so a connection made before await starts is still
            // seen.
            connected = true;
            notifyAll();
        }

        @Override
        public final void onRetryScheduled(long retryAtMillis) {
        }

        @Override
        public final void onNoInternet() {
        }

        @Override
        public final void onDisconnected() {
        }

        /**
         * The login result is ignored; only onConnected ends the wait early.
         */
        @Override
        public final void onLoginResult(boolean successful) {
        }
    }
}
