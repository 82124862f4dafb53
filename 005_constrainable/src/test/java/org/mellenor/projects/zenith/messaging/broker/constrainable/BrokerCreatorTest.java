/*
 * Checks what BrokerCreator.create returns for each kind of server. A MessageBroker gets a
 * MessagingBrokerProxy that carries the given Uuid and is equal to another proxy only when the
 * Uuid matches. A broker that is also a RemoteMethodControl gets the constrainable subclass, which
 * passes constraints on to its server. A RemoteEventListener gets a proxy that forwards events,
 * and any other Remote gets null. The nested classes are the minimal servers the tests hand to the
 * shared creator and id.
 */
package org.mellenor.projects.zenith.messaging.broker.constrainable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.constraint.MethodConstraints;
import net.jini.core.constraint.RemoteMethodControl;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.junit.Test;
import org.mellenor.projects.zenith.messaging.broker.MessageBroker;

public class BrokerCreatorTest {

    static class Broker implements MessageBroker {
    }

    /**
     * setConstraints returns a new copy that holds the constraints and leaves the receiver
     * unchanged. That lets the test read the server inside the new proxy and see that the
     * constraints reached it.
     */
    static class ConstrainableBroker implements MessageBroker, RemoteMethodControl {
        MethodConstraints constraints;

        public RemoteMethodControl setConstraints(MethodConstraints constraints) {
            ConstrainableBroker copy = new ConstrainableBroker();
            copy.constraints = constraints;
            return copy;
        }

        public MethodConstraints getConstraints() {
            return constraints;
        }
    }

    static class Listener implements RemoteEventListener {
        List events = new ArrayList();

        public void notify(RemoteEvent event) {
            events.add(event);
        }
    }

    /**
     * This class is both a broker and a listener. The test expects the broker case to win, so it
     * gets a plain MessagingBrokerProxy.
     */
    static class BrokerAndListener extends Listener implements MessageBroker {
    }

    final BrokerCreator creator = new BrokerCreator();
    final Uuid id = UuidFactory.generate();

    @Test
    public void brokersGetProxiesEqualByTheirUuid() {
        Remote proxy = creator.create(new Broker(), id);
        assertEquals(MessagingBrokerProxy.class, proxy.getClass());
        assertEquals(id, ((ReferentUuid) proxy).getReferentUuid());
        // The two proxies wrap distinct Broker instances but share one Uuid, so they are equal.
        // The next line shows that a fresh Uuid makes them unequal.
        assertEquals(proxy, creator.create(new Broker(), id));
        assertFalse(proxy.equals(creator.create(new Broker(), UuidFactory.generate())));
        assertEquals(MessagingBrokerProxy.class, creator.create(new BrokerAndListener(), id).getClass());
    }

    @Test
    public void aConstrainableBrokerKeepsConstraintSupport() {
        Remote proxy = creator.create(new ConstrainableBroker(), id);
        assertTrue(proxy instanceof MessagingBrokerProxy.ConstrainableMessagingBrokerProxy);
        // The server's constraints field starts null, and the proxy reports that as having no
        // constraints.
        assertNull(((RemoteMethodControl) proxy).getConstraints());
        RemoteMethodControl constrained = ((RemoteMethodControl) proxy).setConstraints(new Constraints());
        assertTrue(constrained.getConstraints() instanceof Constraints);
        MessagingBrokerProxy broker = (MessagingBrokerProxy) constrained;
        assertTrue(((ConstrainableBroker) broker.server).constraints instanceof Constraints);
        // Adding constraints keeps the Uuid, so the constrained proxy still equals the original.
        assertEquals(proxy, constrained);
    }

    @Test
    public void listenersGetAProxyThatPassesEventsOn() throws Exception {
        Listener listener = new Listener();
        Remote proxy = creator.create(listener, id);
        RemoteEvent event = new RemoteEvent("source", 1, 2, null);
        ((RemoteEventListener) proxy).notify(event);
        assertSame(event, listener.events.get(0));
        assertEquals(id, ((ReferentUuid) proxy).getReferentUuid());
        // Listener is not a RemoteMethodControl, so its proxy offers no constraint methods.
        assertFalse(proxy instanceof RemoteMethodControl);
    }

    @Test
    public void otherRemoteObjectsGetNoProxy() {
        assertNull(creator.create(new Remote() {
        }, id));
    }

    /**
     * This is the smallest MethodConstraints possible: every method gets
     * InvocationConstraints.EMPTY and no constraints are listed. The tests check only its type.
     */
    static class Constraints implements MethodConstraints {
        public net.jini.core.constraint.InvocationConstraints getConstraints(java.lang.reflect.Method method) {
            return net.jini.core.constraint.InvocationConstraints.EMPTY;
        }

        public java.util.Iterator possibleConstraints() {
            return new ArrayList().iterator();
        }
    }
}
