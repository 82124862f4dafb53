package org.mellenor.projects.zenith.messaging.broker.constrainable;

import java.io.Serializable;

import net.jini.core.constraint.MethodConstraints;
import net.jini.core.constraint.RemoteMethodControl;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

import org.mellenor.projects.zenith.messaging.broker.MessageBroker;

/**
 * The proxy clients are handed for a broker. Two proxies are equal when they stand for the same
 * broker, that is when their Uuids are equal.
 */
public class MessagingBrokerProxy implements MessageBroker, ReferentUuid, Serializable {

	private static final long serialVersionUID = 1L;

	final MessageBroker server;
	final Uuid uuid;

	public MessagingBrokerProxy(MessageBroker server, Uuid uuid) {
		this.server = server;
		this.uuid = uuid;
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

	/**
	 * A broker proxy for a server reference that supports constraints; its constraints are
	 * applied to that reference.
	 */
	public static class ConstrainableMessagingBrokerProxy extends MessagingBrokerProxy implements RemoteMethodControl {

		private static final long serialVersionUID = 1L;

		private final MethodConstraints constraints;

		public ConstrainableMessagingBrokerProxy(MessageBroker server, Uuid uuid, MethodConstraints constraints) {
			super((MessageBroker) ((RemoteMethodControl) server).setConstraints(constraints), uuid);
			this.constraints = constraints;
		}

		public RemoteMethodControl setConstraints(MethodConstraints constraints) {
			return new ConstrainableMessagingBrokerProxy(server, uuid, constraints);
		}

		public MethodConstraints getConstraints() {
			return constraints;
		}
	}
}
