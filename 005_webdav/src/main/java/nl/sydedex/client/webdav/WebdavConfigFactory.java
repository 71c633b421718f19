/*
 * Mutable builder for WebdavConfig. It starts empty, from a stream, from Properties or from an
 * existing WebdavConfig, and its setters change the shared fields one at a time. new
 * WebdavConfig(factory) then takes a snapshot. Setters store values as given, null included.
 */
package nl.sydedex.client.webdav;

import java.io.InputStream;
import java.util.Properties;

import nl.sydedex.client.api.ClientException;

/**
 * A mutable class for a Webdav repository configuration. 
 */
public class WebdavConfigFactory extends AbstractWebdavConfig {

  //~ Static fields/initializers ---------------------------------------------

  private static final long serialVersionUID = 1L;

  //~ Constructors -----------------------------------------------------------

  public WebdavConfigFactory() {
    // All strings stay null and the port stays 0 until the setters run.
    ;
  }

  public WebdavConfigFactory(final InputStream stream) throws ClientException {
    super(stream);
  }

  public WebdavConfigFactory(final Properties config) {
    super(config);
  }

  /**
   * Copying turns null strings into "" but keeps a null context root, the same mapping
   * WebdavConfig applies when built from a factory.
   */
  public WebdavConfigFactory(final WebdavConfig config) {
    host     = new String(config.getHost() == null ? "" : config.getHost());
    port     = config.getPort();
    protocol = new String(config.getProtocol() == null ? "" : config.getProtocol());
    contextroot = config.getContextRoot();

    username = new String(config.getUsername() == null? "" : config.getUsername());
    password = new String(config.getPassword() == null? "" : config.getPassword());
    realm    = new String(config.getRealm() == null? "" : config.getRealm());

    namespace = new String(config.getNamespace() == null? "" : config.getNamespace());
    filespath = new String(config.getFilespath() == null? "" : config.getFilespath());
  }

  // -------------------------------------------------------------------------
  // de facto setters
  // -------------------------------------------------------------------------
  public void setUsername(final String username) {
    this.username = username;
  }

  public void setPassword(final String password) {
    this.password = password;
  }

  public void setHost(final String host) {
    this.host = host;
  }

  /**
   * The port is not range-checked; 0 is what a missing port property yields.
   */
  public void setPort(final int port) {
    this.port = port;
  }

  public void setProtocol(final String protocol) {
    this.protocol = protocol;
  }

  /**
   * A null context root makes DocumentPathImpl use the namespace as the first root segment
   * instead.
   */
  public void setContextRoot(final String contextroot) {
    this.contextroot = contextroot;
  }

  public void setRealm(final String realm) {
    this.realm = realm;
  }
  
  public void setNamespace(final String namespace) {
    this.namespace = namespace;
  }

  public void setFilespath(final String filespath) {
    this.filespath = filespath;
  }
}
