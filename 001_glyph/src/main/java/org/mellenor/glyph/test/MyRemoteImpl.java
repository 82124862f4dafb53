/*
 * Test remote object that prints a greeting for each sayHello call and prints a line when
 * finalized, making its collection visible.
 */
package org.mellenor.glyph.test;

import java.rmi.RemoteException;

public class MyRemoteImpl implements MyRemoteIntf {

    public void sayHello(String name) throws RemoteException {
        System.out.println("Hello " + name);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        System.out.println("Finalized!");
    }

}
