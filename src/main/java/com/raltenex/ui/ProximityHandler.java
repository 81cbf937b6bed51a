package com.raltenex.ui;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A handler class which is used to monitor the "NEAR" state of the proximity sensor, e.g. when the phone is held to the ear.
 */
public final class ProximityHandler implements SensorEventListener {
    /**
     * Readings below this value, in the sensor's own distance units, count as near.
     */
    private static final float NEAR_THRESHOLD = 5f;
    
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private Callback callback;
    
    /**
     * Whether the very first sensor event is still to be ignored.
     */
    private boolean ignoreFirst;

    /**
     * Constructs a new <code>ProximityHandler</code> object.
     * <p>
     * Be sure to unregister all sensor listeners when not in use to increase battery performance.
     * 
     * @param callback The callback.
     * @param sensorManager The sensor manager, never <code>null</code>.
     */
    public ProximityHandler(final Callback callback, final SensorManager sensorManager) {
        this.callback = callback;
        this.sensorManager = sensorManager;
        
        // On devices without a proximity sensor this is null, and enable and disable then do
        // nothing.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Set only here, so just the first event after construction is skipped, not the first one
        // after each enable.
        ignoreFirst = true;
    }
    
    /**
     * A helper method to enable the proximity handler. This method registers the listener to begin receiving events. The default 'normal' delay is used.
     */
    public void enable() {
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    
    /**
     * A helper method to disable the proximity handler. This method unregisters all listeners associated with the sensor.
     */
    public void disable() {
        if (proximitySensor != null) {
            // This removes the listener from every sensor it is registered with, not just the
            // proximity sensor.
            sensorManager.unregisterListener(this);
        }
    }

    /** {@inheritDoc} */
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // No-op
    }

    /** {@inheritDoc} */
    public void onSensorChanged(final SensorEvent event) {
        if (ignoreFirst) {
            // The first event is ignored.
            ignoreFirst = false;
        } else {
            final float distance = event.values[0];
            // Near needs a non-negative reading below both the threshold and the sensor's maximum
            // range. Sensors that only report near or far send their maximum range for far. With a
            // maximum of 1, a reading of 1 is far and 0 is near.
            if (distance >= 0.0 && distance < NEAR_THRESHOLD && distance < event.sensor.getMaximumRange()) {
                callback.onNear();
            } else {
                callback.onFar();
            }
        }
    }

    /**
     * The callback for this class.
     */
    public interface Callback {
        /**
         * Invoked when an object is near the sensor.
         */
        void onNear();

        /**
         * Invoked when an object is far from the sensor.
         */
        void onFar();
    }
}
