/*
 * Renders the attribute-builder template once and prints the result to standard output, as a
 * manual check started from main. The constructor fills a sorted map with package, class and entry
 * values. It then builds one post-processing item whose options repeat those names and whose
 * content is the raw text of the service UI attribute template. That item goes into a list under
 * attributesEntry before getContent renders the first template with the map.
 */
package org.mellenor.glyph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.mellenor.glyph.postprocessing.BasicPostProcessingItem;

public class TemplateTest {
    /**
     * Resource paths are relative to this class's package, so both templates must sit under
     * org/mellenor/glyph/templates.
     */
    public TemplateTest() throws ContentTemplateException {
        ContentTemplate serviceTmpl = new ContentTemplate(getClass().getResource(
                "templates/postprocessing/attributebuilder.tmpl"));
        Map m = new TreeMap();

        m.put("packageName", "foo");
        m.put("className", "Bar");
        m.put("entry", "bazaar");

        BasicPostProcessingItem bppi2 = new BasicPostProcessingItem();
        Map options2 = new HashMap();
        options2.put("className", "Bar");
        // The value is stored as literal placeholder text that names the packageName and className
        // keys set beside it.
        options2.put("fqName", "$[packageName].$[className]");
        options2.put("packageName", "foo");
        options2.put("factoryType", "JWindow");

        bppi2.setOptions(options2);

        ContentTemplate bodytempl2 = new ContentTemplate(getClass().getResource(
                "templates/serviceui/serviceuiattr.tmpl"));
        bppi2.setContent(bodytempl2.getRawContent());

        ArrayList arr = new ArrayList();
        arr.add(bppi2);
        m.put("attributesEntry", arr);
        m.put("endloop", "endloop");

        System.out.println(serviceTmpl.getContent(m));

    }

    public static void main(String[] args) throws Exception {
        new TemplateTest();
    }
}
