/*
 * Renders one named HTML part of a repository document into the page. The document is either the
 * one bound to the current request or one fetched by path. The part is then cut out, its document
 * paths are rewritten through the context's replacer, and it is written to the JSP output.
 */
package nl.sydedex.client.jsp.content;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPart;
import nl.sydedex.client.el.html.HTMLPartExtractor;
import nl.sydedex.client.jsp.base.SimpleHippoTagSupport;

public class ContentTag extends SimpleHippoTagSupport {

    private String partName;
    private String documentPath;

    public void setPartName(final String partName) {
        this.partName = partName;
    }

    public void setDocumentPath(final String documentPath) {
        this.documentPath = documentPath;
    }

    public void doTag() throws JspException, IOException {
        final RepositoryContext context = getRepositoryContext();
        final RepositoryBean repositoryBean = context.getRepositoryBean();

        ExtendedDocument document;
        // Without a documentPath attribute the tag falls back to the request's own document. A
        // given path is resolved relative to the repository base path, and a fetch failure becomes
        // a JspException that carries the cause.
        if (documentPath == null) {
            document = repositoryBean.getRequestDocument();
        } else {
            try {
                final DocumentPath path = repositoryBean.getBasePath().createRelativePath(documentPath);
                document = repositoryBean.fetchDocument(path);
            } catch (ClientException e) {
                throw new JspException("Error fetching Document " + documentPath, e);
            }
        }

        final HTMLPartExtractor partExtractor = context.getHTMLPartExtractor();
        final DocumentPathsReplacer pathsReplacer = context.getDocumentPathsReplacer();

        HTMLPart htmlPart = partExtractor.extractHTMLPart(document, partName, context
                .getRepositoryContentCharacterEncoding());
        // Path rewriting works on the extracted part, so it sits after extraction and before
        // streaming.
        htmlPart = pathsReplacer.replaceDocumentPaths(htmlPart);

        htmlPart.stream(getJspContext().getOut());
    }

}
