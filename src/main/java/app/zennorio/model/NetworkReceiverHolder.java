/*
 * Holds a single network change receiver reference for other code to set and read.
 */
package app.zennorio.model;

import com.valtetor.cloud.game.receiver.NetworkChangeReceiver;

import app.base.Model;

public class NetworkReceiverHolder implements Model {
    public NetworkChangeReceiver networkReceiver;
}
