/*
 * Match result that carries the matched document path, the matcher's configuration and the
 * dispatch URL, and converts repository paths to external URIs by swapping mapped extensions and
 * prefixing the base path. Reverse lookups read the current RepositoryContext from
 * RepositoryContextHolder, so they work only while that context is set.
 */
package nl.sydedex.client.el.filter.impl;

import java.util.Iterator;
import java.util.Map;

import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.el.apiextension.ExtendedDocumentPath;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.filter.RequestURLMatch;

/**
 * Simplest implementation of the {@link nl.sydedex.client.el.filter.RequestURLMatch} interface.
 *
 */
public class SimpleRequestURLMatch implements RequestURLMatch {

  // ~ Instance fields ----------------------------------------------------------------

  private DocumentPath               requestDocumentPath;
  private Object                     repositoryConfig;
  private String                     internalDispatchURL;
  private String                     urlBasePath;
  /**
   * Keys are URL fragments searched for inside internal URLs; values are document paths relative
   * to the repository bean's base path.
   */
  private Map                        defaultDocumentsMap;
  /**
   * Keys include the leading dot, since lookups use the substring from the last dot onward.
   */
  private Map                        internalToExternalExtensionMap;

  // ~ Constructor --------------------------------------------------------------------

  public SimpleRequestURLMatch(DocumentPath requestDocumentPath, 
      Object repositoryConfig, String internalDispatchURL, 
      String urlBasePath, Map defaultDocumentsMap,
      Map internalToExternalExtensionMap) {
    this.requestDocumentPath        = requestDocumentPath;
    this.repositoryConfig           = repositoryConfig;
    this.internalDispatchURL        = internalDispatchURL;
    this.urlBasePath                = urlBasePath;
    this.defaultDocumentsMap        = defaultDocumentsMap;
    this.internalToExternalExtensionMap = internalToExternalExtensionMap;
  }

  // ~ Methods ------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public DocumentPath getRequestDocumentPath() {
    return this.requestDocumentPath;
  }

  /**
   * {@inheritDoc}
   */
  public String getInternalDispatchURL() {
    return this.internalDispatchURL;
  }

  /**
   * {@inheritDoc}
   */
  public String getExternalURI(DocumentPath documentPath) {
    String relativePath = documentPath.getRelativePath();

    // Example: "/my/doc.pdf" with ".pdf" mapped to ".html" and base "/site" gives
    // "/site/my/doc.html"; an unmapped or missing extension leaves the path as it is. The last dot
    // anywhere in the path counts, so "/v1.2/readme" looks up ".2/readme".
    int dotIdx = relativePath.lastIndexOf('.');

    if (dotIdx != -1) {
      String internalExtension = relativePath.substring(dotIdx);
      final String externalExtension = (String) this.internalToExternalExtensionMap.get(internalExtension);

      if (externalExtension != null) {
        relativePath = relativePath.substring(0, dotIdx) + externalExtension;
      }
    }

    if (this.urlBasePath != null) {
      return (this.urlBasePath + relativePath);
    } else {
      return relativePath;
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getReversedExternalURI(String internalPageURL) {
    // Requires a context in RepositoryContextHolder, as set by AbstractRepositoryFilter.doFilter
    // around the forward.
    RepositoryBean repositoryBean = RepositoryContextHolder.getRepositoryContext().getRepositoryBean();

    // Substring test: a URL that contains the dispatch URL maps to the current document.
    if (internalPageURL.contains(this.internalDispatchURL)) {
      ExtendedDocumentPath currentDocumentPath = repositoryBean.getRequestDocumentPath();

      return getExternalURI(currentDocumentPath);
    }

    // Entries are tried in the map's iteration order and the first key found inside the URL wins.
    // With no hit the method returns null, which makes the response wrapper encode the URL
    // unchanged.
    for (Iterator iterator = this.defaultDocumentsMap.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();

      if (internalPageURL.contains(entry.getKey().toString())) {
        String relativeDocumentPath = entry.getValue().toString();

        return getExternalURI(repositoryBean.getBasePath().createRelativePath(relativeDocumentPath));
      }
    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Object getRepositoryConfig() {
    return this.repositoryConfig;
  }
}
