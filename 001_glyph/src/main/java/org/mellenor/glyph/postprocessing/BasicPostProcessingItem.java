package org.mellenor.glyph.postprocessing;

import java.util.Map;

/**
 * A piece of template text with the options its $[name] references are filled from first.
 */
public class BasicPostProcessingItem {

    private Map options;
    private String content;

    public Map getOptions() {
        return options;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
