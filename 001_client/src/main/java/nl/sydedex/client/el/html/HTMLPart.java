package nl.sydedex.client.el.html;

import java.io.IOException;
import java.io.Writer;

/**
 * A piece of HTML taken from repository content.
 */
public interface HTMLPart {

    /**
     * @return the HTML as a string
     */
    String toString();

    /**
     * Writes the HTML to the writer.
     */
    void stream(Writer writer) throws IOException;
}
