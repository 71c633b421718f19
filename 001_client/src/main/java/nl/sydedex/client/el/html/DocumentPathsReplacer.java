package nl.sydedex.client.el.html;

/**
 * Rewrites the repository paths in a part of HTML into the URLs a browser should follow.
 */
public interface DocumentPathsReplacer {

    HTMLPart replaceDocumentPaths(HTMLPart htmlPart);
}
