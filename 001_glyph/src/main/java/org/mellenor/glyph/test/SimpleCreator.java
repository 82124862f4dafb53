/*
 * Test ProxyCreator that logs a line and returns the given remote object itself as the proxy,
 * leaving the Uuid unused.
 */
package org.mellenor.glyph.test;

import java.rmi.Remote;

import net.jini.id.Uuid;

import org.mellenor.glyph.chalice.builder.ProxyCreator;

public class SimpleCreator implements ProxyCreator {

    public Remote create(Remote in, Uuid ID) {
        System.out.println("Creating a simple proxy");
        return in;
    }

}
