/*
 * Holds an HTML fragment as a fixed string; stream writes it unchanged and toString returns it, so
 * both give the same text.
 */
package nl.sydedex.client.el.html.impl;

import java.io.IOException;
import java.io.Writer;

import nl.sydedex.client.el.html.HTMLPart;

/**
 * An {@link HTMLPart} held as a string.
 */
public class StringHTMLPart implements HTMLPart {

    private final String html;

    public StringHTMLPart(String html) {
        this.html = html;
    }

    public void stream(Writer writer) throws IOException {
        writer.write(html);
    }

    public String toString() {
        return html;
    }
}
