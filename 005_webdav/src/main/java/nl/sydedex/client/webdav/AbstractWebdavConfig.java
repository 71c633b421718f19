/*
 * Holds the connection and path settings of a WebDAV client and moves them between
 * java.util.Properties and fields. Both property-based constructors feed init, which reads each
 * setting under its key, and save writes them back under the same keys. Subclasses share the
 * protected fields and either load them through these constructors or fill them themselves after
 * the no-argument constructor. getBasePath turns namespace, context root and files path into the
 * root DocumentPath that other paths are derived from.
 */
package nl.sydedex.client.webdav;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;

public abstract class AbstractWebdavConfig
implements Serializable {

  //~ Static fields/initializers ---------------------------------------------

  public static String  WEBDAV_HOST        = "hippo.client.host";
  public static String  WEBDAV_PORT        = "hippo.client.port";
  public static String  WEBDAV_PROTOCOL    = "hippo.client.protocol";
  public static String  WEBDAV_USERNAME    = "hippo.client.username";
  public static String  WEBDAV_PASSWORD    = "hippo.client.password";
  public static String  WEBDAV_REALM       = "hippo.client.realm";
  public static String  WEBDAV_CONTEXTROOT = "hippo.client.contextroot";
  public static String  WEBDAV_NAMESPACE   = "hippo.client.namespace";
  public static String  WEBDAV_FILESPATH   = "hippo.client.filespath";

  //~ Instance fields --------------------------------------------------------

  protected String      host;
  /**
   * Zero when the port property is absent or is not a whole number; see init.
   */
  protected int         port;
  protected String      protocol;
  protected String      username;
  protected String      password;
  protected String      realm;
  protected String      contextroot;
  protected String      namespace;
  protected String      filespath;

  //~ Constructors -----------------------------------------------------------

  public AbstractWebdavConfig() {
    // nothing, sub class initializes the fields.
  }

  /**
   * Reads the properties from the stream without closing it. An IOException while reading is
   * rethrown as ClientException, and init is not reached.
   */
  public AbstractWebdavConfig(final InputStream stream) throws ClientException {
    final Properties config = new Properties();
    try {
      config.load(stream);
    } catch (IOException e) {
      throw new ClientException("Error while loading configuration from stream", e);
    }

    init(config);
  }

  public AbstractWebdavConfig(final Properties properties) {
    init(properties);
  }

  //~ Methods ----------------------------------------------------------------

  private void init(final Properties properties) {
    host = properties.getProperty(WEBDAV_HOST);
    try {
      // Integer.valueOf throws NumberFormatException for a missing (null) value as well as for
      // text like "80x", so both cases leave port at 0.
      port = Integer.valueOf(properties.getProperty(WEBDAV_PORT));
    } catch (final NumberFormatException e) {
      port = 0;
    }
    protocol = properties.getProperty(WEBDAV_PROTOCOL);
    username = properties.getProperty(WEBDAV_USERNAME);
    password = properties.getProperty(WEBDAV_PASSWORD);
    realm = properties.getProperty(WEBDAV_REALM);
    contextroot = properties.getProperty(WEBDAV_CONTEXTROOT);
    namespace = properties.getProperty(WEBDAV_NAMESPACE);
    filespath = properties.getProperty(WEBDAV_FILESPATH);
  }

  public DocumentPath getBasePath() {
    // An empty relative path makes the full path equal to the root path. For example, namespace
    // "cms", no context root and files path "files" give "/cms/files".
    return new DocumentPathImpl(namespace, contextroot, filespath, "", true);
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getRealm() {
    return realm;
  }

  public String getContextRoot() {
    return contextroot;
  }
  
  public String getNamespace() {
    return namespace;
  }

  public String getFilespath() {
    return filespath;
  }

  public void save(final OutputStream stream) throws ClientException {
    final Properties conf = new Properties();

    // Properties rejects null values, so host, username, password, realm, namespace and files path
    // must be set before saving. Only protocol and context root are skipped when null.
    conf.setProperty(WEBDAV_HOST, host);
    conf.setProperty(WEBDAV_PORT, String.valueOf(port));
    if (protocol != null) {
      conf.setProperty(WEBDAV_PROTOCOL, protocol);
    }
    conf.setProperty(WEBDAV_USERNAME, username);
    conf.setProperty(WEBDAV_PASSWORD, password);
    conf.setProperty(WEBDAV_REALM, realm);
    if (contextroot != null) {
      conf.setProperty(WEBDAV_CONTEXTROOT, contextroot);
    }
    conf.setProperty(WEBDAV_NAMESPACE, namespace);
    conf.setProperty(WEBDAV_FILESPATH, filespath);

    try {
      conf.store(stream, "Configuration for Hippo Repository Webdav Client");
    } catch (final IOException e) {
      throw new ClientException("Error while writing configuration to stream", e);
    }

  }

}
