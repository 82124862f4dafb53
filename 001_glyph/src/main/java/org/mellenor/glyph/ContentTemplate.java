package org.mellenor.glyph;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mellenor.glyph.postprocessing.BasicPostProcessingItem;

/**
 * A text template whose $[name] references are filled in from a map. A String value is expanded
 * against the same map before it is put in, and a List of BasicPostProcessingItems is replaced by
 * each item's content, expanded against that item's options and then the map. References with no
 * value are left as they stand.
 */
public class ContentTemplate {

    private static final Pattern REFERENCE = Pattern.compile("\\$\\[([^\\]]+)\\]");

    private String rawContent;

    public ContentTemplate(URL location) throws ContentTemplateException {
        if (location == null) {
            throw new ContentTemplateException("No template location given");
        }
        try {
            Reader reader = new InputStreamReader(location.openStream(), "UTF-8");
            StringBuffer text = new StringBuffer();
            char[] buffer = new char[4096];
            for (int read = reader.read(buffer); read != -1; read = reader.read(buffer)) {
                text.append(buffer, 0, read);
            }
            reader.close();
            rawContent = text.toString();
        } catch (IOException e) {
            throw new ContentTemplateException("Unable to read template " + location, e);
        }
    }

    public String getRawContent() {
        return rawContent;
    }

    public String getContent(Map values) {
        return expand(rawContent, values, null);
    }

    private static String expand(String text, Map values, Map options) {
        Matcher m = REFERENCE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            Object value = (options != null && options.containsKey(name)) ? options.get(name) : values.get(name);
            String replacement = m.group();
            if (value instanceof String) {
                replacement = expand((String) value, values, options);
            } else if (value instanceof List) {
                StringBuffer items = new StringBuffer();
                for (Iterator iter = ((List) value).iterator(); iter.hasNext();) {
                    BasicPostProcessingItem item = (BasicPostProcessingItem) iter.next();
                    items.append(expand(item.getContent(), values, item.getOptions()));
                }
                replacement = items.toString();
            }
            m.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(result);
        return result.toString();
    }
}
