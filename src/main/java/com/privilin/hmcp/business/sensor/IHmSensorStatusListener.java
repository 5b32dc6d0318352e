package com.privilin.hmcp.business.sensor;

/**
 * Tells the player that a sensor could not be opened; the argument is {"sensorType":N}.
 */
public interface IHmSensorStatusListener {
    /**
     * json arrives as a string, so the listener has to parse it itself.
     */
    void onSensorFailure(String json);
}
