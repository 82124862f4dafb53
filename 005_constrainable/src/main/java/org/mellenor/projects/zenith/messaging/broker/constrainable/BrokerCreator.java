/*
 * Wraps a remote object in a client-side proxy chosen by its runtime type and tagged with the
 * given Uuid; brokers and event listeners get matching proxies, while any other type is logged and
 * yields null.
 */
package org.mellenor.projects.zenith.messaging.broker.constrainable;

import java.rmi.Remote;

import net.jini.core.constraint.RemoteMethodControl;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

import org.mellenor.glyph.chalice.builder.ProxyCreator;
import org.mellenor.projects.zenith.messaging.broker.MessageBroker;
import org.mellenor.projects.zenith.messaging.channels.connectors.transports.jini.constrainable.RemoteMessagingListenerProxy;

public class BrokerCreator implements ProxyCreator{

	public BrokerCreator(){}
	public Remote create(Remote in, Uuid ID) {
		if(in instanceof MessageBroker){
			// Brokers that also implement RemoteMethodControl get the constrainable proxy variant;
			// others fall through to the plain broker proxy.
			if(in instanceof RemoteMethodControl)
				return new MessagingBrokerProxy.ConstrainableMessagingBrokerProxy((MessageBroker)in,ID,null);
			return new MessagingBrokerProxy((MessageBroker)in,ID);
		}else if (in instanceof RemoteEventListener){
			return RemoteMessagingListenerProxy.create((RemoteEventListener)in,ID);
		}
		// Unsupported type: report its class and the interfaces it implements
		System.out.println("Invalid instance class: "+in.getClass().getName());
		for(int i =0;i<in.getClass().getInterfaces().length;i++){
			System.out.println("\t"+in.getClass().getInterfaces()[i].getName());
		}
		// Callers must check for null, which marks an unsupported type.
		return null;
	}

}
