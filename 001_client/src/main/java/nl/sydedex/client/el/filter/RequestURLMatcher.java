package nl.sydedex.client.el.filter;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The RequestURLMatcher provides a pluggable way to decide which http
 * requests are mapped to repository content.
 * 
 * 
 */
public interface RequestURLMatcher {

  /**
   * Sets the repository filter configuration file.
   * 
   * @param filterConfigurationFile the File that provides configuration data
   * for this {@link RequestURLMatcher} implementation.
   */
  public void setConfigurationFile(String filterConfigurationFile);

  /**
   * Set the URL base path.
   * 
   * @param urlBasePath the base path (relative to the context root) for use
   * when creating external URI's.
   */
  public void setUrlBasePath(String urlBasePath);

  /**
   * Initialize this {@link RequestURLMatcher} in the context of the provided
   * {@link ServletContext}.
   * 
   * @param servletContext the {@link ServletContext} in which context this {@link RequestURLMatcher}
   * will operate.
   */
  public void init(ServletContext servletContext);

  /**
   * <p>
   * Decides whether it can map the requestURL to a {@link RepositoryDocument}
   * and returns a {@link RequestURLMatch} when it can, or a <code>null</code> value if the
   * requestURL could not be mapped to a {@link RepositoryDocument}.
   * </p>
   * 
   * @param request The {@link HttpServletRequest}.
   * @return <code>null</code> if the request cannot be mapped to a {@link RepositoryDocument}
   * based on the criteria implemented in this {@link RequestURLMatcher}.
   * Otherwise, a {@link RequestURLMatch} is returned that determines how to find
   * a matching content display template for the matched {@link RepositoryDocument} and
   * the internal URL to translate a requestURL into in order to serve the request.
   * 
   * @see RequestURLMatch
   */
  public RequestURLMatch matchRequestURL(HttpServletRequest request);
}
