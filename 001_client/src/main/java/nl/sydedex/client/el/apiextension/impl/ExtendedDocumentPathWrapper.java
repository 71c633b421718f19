package nl.sydedex.client.el.apiextension.impl;

import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.apiextension.ExtendedDocumentPath;
import nl.sydedex.client.el.context.RepositoryContextHolder;

/**
 * Makes an {@link ExtendedDocumentPath} of any {@link DocumentPath} by delegation. The wrapped path
 * may be null (a repository bean made without a request path); only the methods that read it fail
 * then.
 */
public class ExtendedDocumentPathWrapper implements ExtendedDocumentPath {

    private static final long serialVersionUID = 1L;

    private final DocumentPath documentPath;

    public ExtendedDocumentPathWrapper(DocumentPath documentPath) {
        this.documentPath = documentPath;
    }

    public String getExternalURL() {
        return RepositoryContextHolder.getRepositoryContext().getExternalURL(documentPath);
    }

    public String getContextRoot() {
        return documentPath.getContextRoot();
    }

    public String getNamespace() {
        return documentPath.getNamespace();
    }

    public String getFilesPath() {
        return documentPath.getFilesPath();
    }

    public String getRootPath() {
        return documentPath.getRootPath();
    }

    public String getRelativePath() {
        return documentPath.getRelativePath();
    }

    public String getFullPath() {
        return documentPath.getFullPath();
    }

    public DocumentPath createAbsolutePath(String absolute) {
        return documentPath.createAbsolutePath(absolute);
    }

    public DocumentPath createAbsolutePath(String[] pathElems) {
        return documentPath.createAbsolutePath(pathElems);
    }

    public DocumentPath createRelativePath(String relative) {
        return documentPath.createRelativePath(relative);
    }

    public DocumentPath createRelativePath(String[] pathElems) {
        return documentPath.createRelativePath(pathElems);
    }

    /**
     * Equality and hash follow the wrapped path, so a wrapped path in a request still finds the
     * cache entries of an equal path.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ExtendedDocumentPathWrapper) {
            obj = ((ExtendedDocumentPathWrapper) obj).documentPath;
        }
        return documentPath == null ? obj == null : documentPath.equals(obj);
    }

    public int hashCode() {
        return documentPath == null ? 0 : documentPath.hashCode();
    }

    public String toString() {
        return String.valueOf(documentPath);
    }
}
