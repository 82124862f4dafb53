/*
 * A remote interface with one call, sayHello, taking a name.
 */
package org.mellenor.glyph.test;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MyRemoteIntf extends Remote {

    public void sayHello(String name) throws RemoteException;
}
