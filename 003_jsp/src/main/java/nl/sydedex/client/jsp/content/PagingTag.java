package nl.sydedex.client.jsp.content;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import nl.sydedex.client.dasl.ext.PageQuery;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.facade.DocumentCollectionELFacade;
import nl.sydedex.client.jsp.base.SimpleHippoTagSupport;

/**
 * A generic paging custom JSP Tag.
 *
 * This class requires a {@link #setQuery(java.lang.String) query} attribute to be set. This parameter has to be
 * the fully qualified class name of the class that defines the query to be executed. This class
 * must be a subclass of PageQuery, which provides the paging functionality.
 *
 * This class also requires a {@link #setLocation(java.lang.String) location} attribute. It specifies the
 * path on which the query has to be executed.
 *
 * The resulting page of documents is stored in the page context under the name given by the
 * {@link #setVar(java.lang.String) var} attribute.
 *
 * Query property is required, you will get an error if this one is not set.
 *
 * Internally, PagingTag uses {@link #executeQuery(nl.sydedex.client.dasl.Query , java.lang.String) executeQuery} to
 * execute the query.
 */
public class PagingTag extends SimpleHippoTagSupport {

    // RepositoryBeanName is the default name in the jsp pagecontext
    private final static String DEFAULT_REPOSITORYBEAN_NAME = "repository";

    private String query, var, location, repositoryBeanName;



    public void doTag() throws JspException, IOException {
        Object o = null;
        try {
            // The named class needs an accessible no-argument constructor. It is instantiated
            // before its type is checked below.
            o = Class.forName(getQuery()).newInstance();
        } catch (InstantiationException e) {
            throw new JspException(e);
        } catch (IllegalAccessException e) {
            throw new JspException(e);
        } catch (ClassNotFoundException e) {
            throw new JspException(e);
        }

        if (!PageQuery.class.isAssignableFrom(o.getClass())) {
            throw new JspException(" The query class " + query + " is not a subclass of the PageQuery class.");
        }

        PageQuery pageQuery = (PageQuery)o;

        PageContext pageContext = (PageContext)getJspContext();
        // The request is handed to the query before executeQuery generates its DASL.
        pageQuery.setRequest(pageContext.getRequest());

        ExtendedDocumentCollection documentCollection = executeQuery(pageQuery, getLocation());

        // Page length and current page are read from the query after it has run.
        pageContext.setAttribute(getVar(),
                documentCollection == null ?
                        null :
                        new PageDocumentCollectionELFacade(this, documentCollection, pageQuery.getPageLength(), pageQuery.getCurrentPage())
                );
    }



    /**
     * Reads the bean from the page attribute named by the repository attribute, "repository" by
     * default. It returns null when that page attribute is absent.
     */
    protected RepositoryBean getRepositoryBean() {
        PageContext pageContext = (PageContext)getJspContext();
        return (RepositoryBean)pageContext.getAttribute(getRepository());
    }


    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRepository(String repository) {
        this.repositoryBeanName = repository;
    }

    public String getRepository() {
        return this.repositoryBeanName != null ? this.repositoryBeanName : DEFAULT_REPOSITORYBEAN_NAME;
    }
    



    public static class PageDocumentCollectionELFacade extends DocumentCollectionELFacade {

        private int pageLength;
        private int currentPage;
        private int total;
        private ExtendedDocumentCollection docCollection;

        private final PagingTag pagingTag;


        public PageDocumentCollectionELFacade(PagingTag tag, ExtendedDocumentCollection docCollection, int pageLength, int currentPage) {
            super(docCollection);
            this.pagingTag = tag;
            this.docCollection = docCollection;
            this.pageLength = pageLength;
            this.currentPage = currentPage;
            // The total is computed once here, so the facade keeps the hit count from construction
            // time.
            this.total = determineTotal();
        }


        public int getItemsInPage() {
            return getDocuments() == null ? 0 : getDocuments().size();
        }

        public int getPageLength() {
            return pageLength;
        }

        /**
         * The total hit count is the nrHits property, in Slide's namespace, of the first document.
         * It must parse as an int, or NumberFormatException is thrown. A null or empty collection
         * gives 0.
         */
        private int determineTotal() {
            if (docCollection != null && docCollection.getDocuments() != null && docCollection.getDocuments().size() != 0) {
                ExtendedDocument doc = (ExtendedDocument) docCollection.getDocuments().get(0);
                return Integer.parseInt(doc.getMetadata().getPropertyValue("nrHits", "http://jakarta.apache.org/slide/"));
            } else {
                return 0;
            }

        }

        public int getTotal() {
            return total;
        }

        public int getCurrentPage() {
            return this.currentPage;
        }

        /**
         * Rounds up: 23 hits at 10 per page gives 2 + 1 = 3 pages. An empty current page gives 0
         * whatever the total is.
         */
        public int getNoPages() {
            if (getItemsInPage() == 0) {
                return 0;
            } else {
                return total/pageLength + (total % pageLength == 0 ? 0 : 1);
            }
            
        }

    }

}
