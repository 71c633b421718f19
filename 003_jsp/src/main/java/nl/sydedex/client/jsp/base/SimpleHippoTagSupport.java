package nl.sydedex.client.jsp.base;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.dasl.DaslProcessException;
import nl.sydedex.client.dasl.Query;
import nl.sydedex.client.dasl.generator.DaslGenerator;
import nl.sydedex.client.dasl.generator.DaslGeneratorFactory;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;

/**
 * A JSP default class for the currently executing request's {@link
 * RepositoryContext RepositoryContext}
 *
 */
public class SimpleHippoTagSupport extends SimpleTagSupport {

    /**
     * Retrieves the currently executing request's RepositoryContext.
     *
     * @return The current request's RepositoryContext.
     */
    protected RepositoryContext getRepositoryContext() {
        return RepositoryContextHolder.getRepositoryContext();
    }

    /**
     * Gets the RepositoryBean from the current RepositoryContext.
     */
    protected RepositoryBean getRepositoryBean() {
        return getRepositoryContext().getRepositoryBean();
    }

    /**
     * Turns the query into DASL and runs it against path, taken relative to the repository base
     * path.
     */
    protected ExtendedDocumentCollection executeQuery(final Query query, final String path) throws JspException {
        StringBuffer dasl = null;
        final DaslGenerator daslGenerator = DaslGeneratorFactory.getGenerator();
        try {
            query.setGenerator(daslGenerator);
            // The DASL text is read only after the query has been handed to the generator, so
            // these two steps keep this order.
            dasl = daslGenerator.getDasl();
        } catch (final DaslProcessException e) {
            throw new JspException("Unable to create query:" + e.getMessage());
        }
        final RepositoryContext context = getRepositoryContext();
        final RepositoryBean repositoryBean = context.getRepositoryBean();
        final DocumentPath documentPath = repositoryBean.getBasePath().createRelativePath(path);
        ExtendedDocumentCollection documents = null;
        try {
            // The collection is fetched from the bean of the current RepositoryContext.
            documents = repositoryBean.fetchCollection(documentPath, dasl.toString(), true);
        } catch (ClientException e) {
            throw new JspException("Cannot execute query " + dasl);
        }

        return documents;
    }
}
