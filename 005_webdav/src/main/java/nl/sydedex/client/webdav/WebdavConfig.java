/*
 * Fixed configuration value that serves as a key: it adds no setters to the shared fields. Its
 * equals and hashCode look at user name, password, host, protocol, context root, realm and port,
 * leaving namespace and files path out. It is built from a stream or Properties through the base
 * class, or copied from a WebdavConfigFactory.
 */
package nl.sydedex.client.webdav;

import java.io.InputStream;
import java.util.Properties;

import nl.sydedex.client.api.ClientException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This immutable class represents the configuration for a Webdav repository.
 * Use a WebdavConfigFactory to build new instances.
 *
 */
public final class WebdavConfig extends AbstractWebdavConfig {

  //~ Constructors -----------------------------------------------------------

  // -------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------
  private static final long serialVersionUID = 1L;

  public WebdavConfig(final InputStream stream) throws ClientException {
    super(stream);
  }

  public WebdavConfig(final Properties config) {
    super(config);
  }

  /**
   * Initialize a WebdavConfig object from a WebdavConfigFactory object.
   *
   * @param config
   */
  public WebdavConfig(final WebdavConfigFactory config) {
    // Null strings from the factory become "", except the context root. That stays null so
    // DocumentPathImpl still builds its root from the namespace.
    host      = new String(config.getHost() == null ? "" : config.getHost());
    port      = config.getPort();
    // A missing protocol is stored as "" here but as null when read from Properties, so the two do
    // not compare equal. HttpClientPool treats both as "http".
    protocol  = new String(config.getProtocol() == null ? "" : config.getProtocol());
    contextroot = config.getContextRoot();

    username  = new String(config.getUsername() == null? "" : config.getUsername());
    password  = new String(config.getPassword() == null? "" : config.getPassword());
    realm     = new String(config.getRealm() == null? "" : config.getRealm());

    namespace = new String(config.getNamespace() == null? "" : config.getNamespace());
    filespath = new String(config.getFilespath() == null? "" : config.getFilespath());
  }

  //~ Methods ----------------------------------------------------------------

  // -------------------------------------------------------------------------
  // equals and hashCode contract
  // -------------------------------------------------------------------------
  public boolean equals(final Object obj) {
    boolean eq = false;

    if (obj == null) {
      eq = false;
    } else if (!(obj instanceof WebdavConfig)) {
      eq = false;
    } else if (this == obj) {
      eq = true;
    } else {
      final WebdavConfig rhs = (WebdavConfig) obj;

      // Uses getters, so the comparison matches hashCode, which appends the same seven values in
      // the same order.
      eq = new EqualsBuilder().append(getUsername(), rhs.getUsername()).append(getPassword(), rhs.getPassword()).append(getHost(), rhs.getHost()).append(getProtocol(), rhs.getProtocol()).append(getContextRoot(), rhs.getContextRoot()).append(getRealm(), rhs.getRealm()).append(getPort(), rhs.getPort()).isEquals();
    }

    return eq;
  }

  public int hashCode() {
    return new HashCodeBuilder(23, 79).append(getUsername()).append(getPassword()).append(getHost()).append(getProtocol()).append(getContextRoot()).append(getRealm()).append(getPort()).toHashCode();
  }
}
