package nl.sydedex.client.el.filter;

import nl.sydedex.client.api.content.DocumentPath;

/**
 * Instances of {@link RequestURLMatch} are created by the {@link RequestURLMatcher}
 * for each request that matches the URL mapping of the {@link RepositoryFilter}.
 * 
 */
public interface RequestURLMatch {

  /**
   * @return the request path in the context of the repository, as identified by
   *  the {@link RequestURLMatcher}.
   */
  DocumentPath getRequestDocumentPath();

  /**
   * @return the URL (without the context path!) to internally dispatch requests to in order
   *  to render the content of the <code>requestDocumentPath {@link DocumentPath}</code>.
   */
  String getInternalDispatchURL();

  /**
   * Return the external URI given the {@link DocumentPath} value. This
   * method transforms, like for example "/my/documentpath.pdf", into
   * "/basepath/my/documentpath.html".
   * 
   * @param documentPath the {@link RepositoryDocument} {@link DocumentPath} object.
   * @return the external URI. 
   */
  String getExternalURI(DocumentPath documentPath);

  /**
   * @param url the given repository URL (before translation to an external URI)
   * @return the URL to use to refer to the same resource on the external website
   */
  String getReversedExternalURI(String url);

  /**
   * Return the context of the {@link RequestURLMatcher} that successfully
   * matched the {@link HttpServletRequest} that this {@link RequestURLMatch}
   * was created for.
   * 
   * @return the repository configuration context object.
   */
  Object getRepositoryConfig();
}
