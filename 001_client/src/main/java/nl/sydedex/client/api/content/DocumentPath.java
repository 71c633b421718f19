package nl.sydedex.client.api.content;

import java.io.Serializable;

/**
 * Path of a resource in the repository: a root path (context root or namespace, followed by the
 * files path) and the part below it.
 */
public interface DocumentPath extends Serializable {

    String getContextRoot();

    String getNamespace();

    String getFilesPath();

    String getRootPath();

    String getRelativePath();

    String getFullPath();

    DocumentPath createAbsolutePath(String absolute);

    DocumentPath createAbsolutePath(String[] pathElems);

    DocumentPath createRelativePath(String relative);

    DocumentPath createRelativePath(String[] pathElems);
}
