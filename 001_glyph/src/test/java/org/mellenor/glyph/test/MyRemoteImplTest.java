/*
 * Checks that MyRemoteImpl prints a greeting for the given name, that the Service annotation's id
 * is readable at run time, and that SimpleCreator returns the remote object it is given.
 */
package org.mellenor.glyph.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.Remote;

import org.junit.Test;
import org.mellenor.glyph.Service;

public class MyRemoteImplTest {

    @Service(id = "hello")
    static class Marked {
    }

    @Test
    public void remoteImplSaysHelloAndServiceMarksAnId() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            MyRemoteIntf remote = new MyRemoteImpl();
            remote.sayHello("Jini");
        } finally {
            System.setOut(out);
        }
        // The captured output is trimmed so any trailing line break does not spoil the comparison.
        assertEquals("Hello Jini", printed.toString().trim());
        assertEquals("hello", Marked.class.getAnnotation(Service.class).id());
    }

    @Test
    public void simpleCreatorHandsBackTheObjectItself() {
        Remote remote = new MyRemoteImpl();
        assertEquals(remote, new SimpleCreator().create(remote, null));
    }
}
