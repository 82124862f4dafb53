/*
 * Wraps a remote event listener in a serializable proxy that forwards notify calls and takes its
 * identity from a Uuid, so proxies for the same listener compare equal after serialization. create
 * picks the constrainable subclass when the listener supports method constraints, so clients can
 * set constraints through the proxy.
 */
package org.mellenor.projects.zenith.messaging.channels.connectors.transports.jini.constrainable;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.constraint.MethodConstraints;
import net.jini.core.constraint.RemoteMethodControl;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * The proxy clients are handed for a messaging listener: it passes each event on to the listener
 * and is equal to another proxy with the same Uuid.
 */
public class RemoteMessagingListenerProxy implements RemoteEventListener, ReferentUuid, Serializable {

	private static final long serialVersionUID = 1L;

	final RemoteEventListener listener;
	/**
	 * The only thing equals and hashCode use; any ReferentUuid with the same Uuid is equal,
	 * whatever its class.
	 */
	final Uuid uuid;

	/**
	 * Gives a constrainable proxy when the listener supports constraints.
	 */
	public static RemoteMessagingListenerProxy create(RemoteEventListener listener, Uuid uuid) {
		if (listener instanceof RemoteMethodControl) {
			// Starts with null constraints, and the constructor still passes that null to the
			// listener's setConstraints.
			return new ConstrainableRemoteMessagingListenerProxy(listener, uuid, null);
		}
		return new RemoteMessagingListenerProxy(listener, uuid);
	}

	RemoteMessagingListenerProxy(RemoteEventListener listener, Uuid uuid) {
		this.listener = listener;
		this.uuid = uuid;
	}

	public void notify(RemoteEvent event) throws UnknownEventException, RemoteException {
		listener.notify(event);
	}

	public Uuid getReferentUuid() {
		return uuid;
	}

	public int hashCode() {
		return uuid.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof ReferentUuid && uuid.equals(((ReferentUuid) o).getReferentUuid());
	}

	static class ConstrainableRemoteMessagingListenerProxy extends RemoteMessagingListenerProxy implements RemoteMethodControl {

		private static final long serialVersionUID = 1L;

		private final MethodConstraints constraints;

		ConstrainableRemoteMessagingListenerProxy(RemoteEventListener listener, Uuid uuid, MethodConstraints constraints) {
			// The stored listener is the constrained copy returned by setConstraints, so notify
			// calls go out under these constraints.
			super((RemoteEventListener) ((RemoteMethodControl) listener).setConstraints(constraints), uuid);
			this.constraints = constraints;
		}

		public RemoteMethodControl setConstraints(MethodConstraints constraints) {
			// Makes a new proxy rather than changing this one; the held listener is constrained
			// again with the new constraints, which replace the old ones.
			return new ConstrainableRemoteMessagingListenerProxy(listener, uuid, constraints);
		}

		public MethodConstraints getConstraints() {
			return constraints;
		}
	}
}
