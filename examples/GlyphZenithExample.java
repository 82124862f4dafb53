/*
 * Runs Glyph and Zenith pieces in sequence in one main method, using local objects. First it fills
 * a service UI attribute template from a map of values and prints the result. Next it passes four
 * kinds of remote object through BrokerCreator, each with a fresh Uuid, and prints each proxy's
 * class or null. It then sends one event through a listener proxy. Last, it checks three services
 * against a composite filter that combines two type tests.
 */
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Map;

import net.jini.core.constraint.MethodConstraints;
import net.jini.core.constraint.RemoteMethodControl;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.UuidFactory;
import net.jini.lookup.ServiceItemFilter;

import org.mellenor.glyph.ContentTemplate;
import org.mellenor.glyph.filters.AbstractCompositeFilter;
import org.mellenor.glyph.test.MyRemoteImpl;
import org.mellenor.glyph.test.SimpleCreator;
import org.mellenor.projects.zenith.messaging.broker.MessageBroker;
import org.mellenor.projects.zenith.messaging.broker.constrainable.BrokerCreator;

/**
 * Glyph and Zenith in one run, with local objects (River cannot export on this JDK).
 */
public class GlyphZenithExample {

    public static void main(String[] args) throws Exception {
        ContentTemplate template = new ContentTemplate(ContentTemplate.class.getResource(
                "templates/serviceui/serviceuiattr.tmpl"));
        Map values = new HashMap();
        values.put("fqName", "$[packageName].Printer");
        values.put("packageName", "example");
        values.put("factoryType", "JFrame");
        System.out.println(template.getContent(values));

        BrokerCreator brokers = new BrokerCreator();
        // The array holds one object of each kind the creator handles differently. Its printed
        // lines show which proxy class, or null, each kind produces.
        Remote[] objects = { new Broker(), new ConstrainableBroker(), new Listener(), new MyRemoteImpl() };
        for (int i = 0; i < objects.length; i++) {
            Remote proxy = brokers.create(objects[i], UuidFactory.generate());
            System.out.println(objects[i].getClass().getName() + " -> "
                    + (proxy == null ? "null" : proxy.getClass().getName()));
        }
        Remote plain = new MyRemoteImpl();
        System.out.println("SimpleCreator -> " + new SimpleCreator().create(plain, UuidFactory.generate()));

        // The cast relies on a Listener producing a RemoteEventListener proxy. The notify call
        // ends in Listener.notify, which prints id 7, sequence 1 and source "example".
        RemoteEventListener listener = (RemoteEventListener) brokers.create(new Listener(), UuidFactory.generate());
        listener.notify(new RemoteEvent("example", 7, 1, null));

        // The anonymous filter passes an item only when both the inherited left and right filters
        // pass. Because && short-circuits, the right filter is skipped when the left one fails.
        AbstractCompositeFilter filter = new AbstractCompositeFilter() {
            public boolean check(ServiceItem item) {
                return left.check(item) && right.check(item);
            }
        };
        filter.setLeftFilter(new TypeFilter(Comparable.class));
        filter.setRightFilter(new TypeFilter(Number.class));
        // The expected results are: 42 is Comparable and a Number, so true. "a string" is
        // Comparable but not a Number, so false. The plain Object fails the left test, so false.
        Object[] services = { Integer.valueOf(42), "a string", new Object() };
        for (int i = 0; i < services.length; i++) {
            // The ServiceItem has null id and attributes, because TypeFilter reads only the
            // service field.
            System.out.println("Filter " + services[i] + ": " + filter.check(new ServiceItem(null, services[i], null)));
        }

        new MyRemoteImpl().sayHello("Jini developer");
    }
}

class Broker implements MessageBroker {
}

/**
 * It accepts any constraints and returns itself without storing them, so getConstraints always
 * reports null.
 */
class ConstrainableBroker implements MessageBroker, RemoteMethodControl {
    public RemoteMethodControl setConstraints(MethodConstraints constraints) {
        return this;
    }

    public MethodConstraints getConstraints() {
        return null;
    }
}

class Listener implements RemoteEventListener {
    public void notify(RemoteEvent event) {
        System.out.println("Event delivered: id " + event.getID() + ", sequence " + event.getSequenceNumber()
                + " from " + event.getSource());
    }
}

/**
 * An item matches when its service is an instance of the given class, so a null service never
 * matches.
 */
class TypeFilter implements ServiceItemFilter {
    private final Class type;

    TypeFilter(Class type) {
        this.type = type;
    }

    public boolean check(ServiceItem item) {
        return type.isInstance(item.service);
    }
}
