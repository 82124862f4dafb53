package org.mellenor.glyph.chalice.builder;

import java.rmi.Remote;

import net.jini.id.Uuid;

/**
 * Wraps an exported remote object in the proxy that clients are handed.
 */
public interface ProxyCreator {

    public Remote create(Remote in, Uuid ID);
}
