package org.mellenor.projects.zenith.messaging.broker;

import java.rmi.Remote;

/**
 * The remote interface of a Zenith message broker.
 */
public interface MessageBroker extends Remote {
}
