/*
 * Forwards the RepositoryContext methods to the wrapped context. It adds two no-argument getters
 * that return pseudo-maps, so EL can pass the single argument as a map key. Each get on those maps
 * converts the key and calls the one-argument method of this facade, which then delegates. A new
 * map is built on each getter call and holds only a reference back to this facade.
 */
package nl.sydedex.client.el.facade;

import java.util.Map;

import nl.sydedex.client.api.content.Document;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPartExtractor;

/**
 * Wrapper code around a {@link RepositoryContext} to make it available as variable in JSP EL
 * expressions, with pseudo-maps for the one-argument methods:
 * <code>repositoryContext.namespaceUriForPrefix['h']</code>,
 * <code>repositoryContext.externalURL['/news/item.xml']</code>.
 */
public class RepositoryContextELFacade implements RepositoryContext {

    private final RepositoryContext repositoryContext;

    public RepositoryContextELFacade(RepositoryContext repositoryContext) {
        this.repositoryContext = repositoryContext;
    }

    public String getNamespaceUriForPrefix(String prefix) {
        return repositoryContext.getNamespaceUriForPrefix(prefix);
    }

    public RepositoryBean getRepositoryBean() {
        return repositoryContext.getRepositoryBean();
    }

    public String getExternalURL(DocumentPath documentPath) {
        return repositoryContext.getExternalURL(documentPath);
    }

    public String getContentPartAsHTML(Document document, String part) {
        return repositoryContext.getContentPartAsHTML(document, part);
    }

    public HTMLPartExtractor getHTMLPartExtractor() {
        return repositoryContext.getHTMLPartExtractor();
    }

    public DocumentPathsReplacer getDocumentPathsReplacer() {
        return repositoryContext.getDocumentPathsReplacer();
    }

    public String getRepositoryContentCharacterEncoding() {
        return repositoryContext.getRepositoryContentCharacterEncoding();
    }

    /**
     * EL reads namespaceUriForPrefix as a bean property and so reaches this no-argument overload.
     * The key is turned into a string with toString, so a null key throws NullPointerException.
     */
    public Map getNamespaceUriForPrefix() {
        return new AbstractPseudoMap() {
            public Object get(Object prefix) {
                return getNamespaceUriForPrefix(prefix.toString());
            }
        };
    }

    /**
     * The base path is looked up through getRepositoryBean on each get, so it follows whatever
     * bean the wrapped context returns at that moment.
     */
    public Map getExternalURL() {
        return new AbstractPseudoMap() {
            public Object get(Object path) {
                // A DocumentPath is used as it is; anything else is taken relative to the base path
                // of the repository bean.
                DocumentPath documentPath = path instanceof DocumentPath ? (DocumentPath) path
                        : getRepositoryBean().getBasePath().createRelativePath(path.toString());
                // Goes through this facade's one-argument getExternalURL, which delegates to the
                // wrapped context.
                return getExternalURL(documentPath);
            }
        };
    }
}
