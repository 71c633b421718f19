/*
 * Immutable description of one WebDAV call: the config to use, a target given either as a
 * DocumentPath or as an id, the HTTP method and an optional body. equals and hashCode cover all
 * five fields, so a request can key cached responses. WebdavResponse.transform looks up and stores
 * transformed results under the transformedVariant of its request.
 */
package nl.sydedex.client.webdav;

import java.io.Serializable;
import java.util.Properties;

import nl.sydedex.client.api.content.DocumentPath;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class WebdavRequest
implements Serializable {

  //~ Static fields/initializers ---------------------------------------------

  private static final long serialVersionUID = 1L;

  //~ Instance fields --------------------------------------------------------

  private final WebdavConfig config;
  private final DocumentPath path;
  private final String       id;
  private final String       method;
  private final String requestBody;

  //~ Constructors -----------------------------------------------------------

  // -------------------------------------------------------------------------
  // ctors
  // -------------------------------------------------------------------------
  public WebdavRequest(final WebdavConfig config, final DocumentPath path, final String method, final String requestBody) {
    // Path-based request; the id stays null.
    this(config, null, path, method, requestBody);
  }

  public WebdavRequest(final String method) {
    // Empty Properties leave every config string null and the port 0, so any two requests made
    // this way with the same method are equal.
    this(new WebdavConfig(new Properties()), null, null, method, null);
  }

  public WebdavRequest(final WebdavConfig config, final String id, final String method) {
    // Id-based request with no path and no body.
    this(config, id, null, method, null);
  }

  /**
   * All public constructors funnel here, and no argument is checked, so any field may be null.
   */
  private WebdavRequest(final WebdavConfig config, final String id, final DocumentPath path, final String method, final String requestBody) {
    this.config      = config;
    this.id          = id;
    this.path        = path;
    this.method      = method;
    this.requestBody = requestBody;
  }

  //~ Methods ----------------------------------------------------------------

  public WebdavRequest transformedVariant(final String stylesheet) {
    // The id is replaced by the stylesheet and the method is prefixed, so "PROPFIND" becomes
    // "TRANSFORMED-PROPFIND". This gives a key distinct from the untransformed request for the same
    // path and body, and one for each stylesheet.
    return new WebdavRequest(config, stylesheet, path, "TRANSFORMED-"+method, requestBody);
  }

  public WebdavConfig getConfig() {
    return config;
  }

  public String getMethod() {
    return method;
  }

  public String getId() {
    return id;
  }

  public DocumentPath getPath() {
    return path;
  }

  public String getRequestBody() {
    return requestBody;
  }

  // -------------------------------------------------------------------------
  // equals, hashCode and toString contract
  // -------------------------------------------------------------------------
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE).append("Path", path).append("Config", getConfig().toString()).append("Method", getMethod()).append("Id", getId()).append("Path", getPath() != null ? getPath().toString() : null).append("RequestBody", getRequestBody()).toString();
  }

  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof WebdavRequest)) {
      return false;
    }

    final WebdavRequest rhs = (WebdavRequest) obj;

    // Compares config with WebdavConfig.equals, which ignores namespace and files path, and
    // compares path with the path's own equals. A null field equals only a null field.
    return new EqualsBuilder().append(getConfig(), rhs.getConfig()).append(getMethod(), rhs.getMethod()).append(getId(), rhs.getId()).append(getPath(), rhs.getPath()).append(getRequestBody(), rhs.getRequestBody()).isEquals();
  }

  public int hashCode() {
    // Hashes the same five fields as equals, in the same order, so equal requests hash alike.
    return new HashCodeBuilder(11, 7).append(getConfig()).append(getMethod()).append(getId()).append(getPath()).append(getRequestBody()).toHashCode();
  }
}
