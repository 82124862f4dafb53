package org.mellenor.glyph;

/**
 * Thrown when a template cannot be found or read.
 */
public class ContentTemplateException extends Exception {

    public ContentTemplateException(String message) {
        super(message);
    }

    public ContentTemplateException(String message, Throwable cause) {
        super(message, cause);
    }
}
