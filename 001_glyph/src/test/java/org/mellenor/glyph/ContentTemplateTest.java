/*
 * Tests ContentTemplate: that TemplateTest.main prints text with every reference filled in, that
 * String values and item lists expand with an item's options taking precedence over the shared map
 * while unknown references stay, and that a null or unreadable location raises
 * ContentTemplateException.
 */
package org.mellenor.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mellenor.glyph.postprocessing.BasicPostProcessingItem;

public class ContentTemplateTest {

    @Test
    public void templateTestPrintsTheAttributeBuilderWithEveryReferenceResolved() throws Exception {
        // System.out is swapped for a buffer so what main prints can be checked, and is put back
        // in the finally block even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TemplateTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.startsWith("package foo;"));
        assertTrue(text, text.contains("class BarAttributeBuilder"));
        assertTrue(text, text.contains("attributes.add(bazaar);"));
        assertTrue(text, text.contains("ServiceUI attribute for foo.Bar: a JWindow user interface"));
        // A leftover "$[" means some reference found no value, since ContentTemplate leaves those
        // as they stand.
        assertFalse(text, text.contains("$["));
    }

    /**
     * Writes the text to a temporary file deleted on exit and returns its URL, since
     * ContentTemplate reads only from a URL.
     */
    private URL template(String text) throws Exception {
        File f = File.createTempFile("glyph", ".tmpl");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.toURI().toURL();
    }

    @Test
    public void referencesExpandNestedValuesAndListItemsAndLeaveUnknownNames() throws Exception {
        Map values = new HashMap();
        values.put("pkg", "foo");
        values.put("fq", "$[pkg].$[cls]");
        values.put("cls", "Bar");
        BasicPostProcessingItem first = new BasicPostProcessingItem();
        Map options = new HashMap();
        options.put("cls", "Baz");
        first.setOptions(options);
        first.setContent("[$[fq]]");
        BasicPostProcessingItem second = new BasicPostProcessingItem();
        second.setOptions(new HashMap());
        second.setContent("[$[cls]]");
        List items = new ArrayList();
        items.add(first);
        items.add(second);
        values.put("items", items);

        ContentTemplate t = new ContentTemplate(template("$[fq] $[items] $[unknown]"));
        assertEquals("$[fq] $[items] $[unknown]", t.getRawContent());
        // Trace: fq expands to $[pkg].$[cls], giving foo.Bar; the first item's own option cls=Baz
        // wins over the map, so its fq gives foo.Baz; the second item's empty options fall back to
        // cls=Bar; unknown has no value and is kept.
        assertEquals("foo.Bar [foo.Baz][Bar] $[unknown]", t.getContent(values));
    }

    @Test
    public void aMissingOrUnreadableTemplateIsRefused() throws Exception {
        try {
            new ContentTemplate(null);
            fail("null location accepted");
        } catch (ContentTemplateException expected) {
        }
        try {
            new ContentTemplate(new File("no-such-template.tmpl").toURI().toURL());
            fail("unreadable location accepted");
        } catch (ContentTemplateException expected) {
        }
    }
}
