/*
 * Keeps one process-wide keyed pool of HttpClient instances, with one stack of clients per
 * WebdavConfig key. Callers borrow and return clients through getPool. When a key has no idle
 * client, the pool asks the factory, which builds a client bound to that config's host, port,
 * protocol and credentials. Keys are matched with WebdavConfig.equals, so configs that differ only
 * in namespace or files path get the same clients.
 */
package nl.sydedex.client.webdav;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.StackKeyedObjectPool;

public class HttpClientPool {

  //~ Static fields/initializers ---------------------------------------------

  private static KeyedObjectPool pool = new StackKeyedObjectPool(new HttpClientFactory());

  //~ Methods ----------------------------------------------------------------

  // -------------------------------------------------------------------------
  // Public(ish) API
  // -------------------------------------------------------------------------

  public static KeyedObjectPool getPool() {
    return pool;
  }

  //~ Inner Classes ----------------------------------------------------------

  private static class HttpClientFactory implements KeyedPoolableObjectFactory {

    //~ Methods --------------------------------------------------------------

    // -----------------------------------------------------------------------
    // Keyed Object Pool Factory implementation
    // -----------------------------------------------------------------------

    public Object makeObject(final Object key) {
      // Each client gets its own multi-threaded connection manager, which destroyObject releases
      // again.
      if (key instanceof WebdavConfig) {
        final WebdavConfig config = (WebdavConfig) key;
        final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

        final HostConfiguration hostConfig = new HostConfiguration();

        final Protocol protocol;
        // A null or empty protocol falls back to "http".
        if (config.getProtocol() != null && !(config.getProtocol().equals(""))) {
          protocol = Protocol.getProtocol(config.getProtocol());
        } else {
          protocol = Protocol.getProtocol("http");
        }

        hostConfig.setHost(
                config.getHost(),
                config.getPort(),
                protocol);

        final HttpState state = new HttpState();
        final Credentials credentials = new UsernamePasswordCredentials(config.getUsername(), config.getPassword());
        // A null realm lets the credentials answer a challenge for any realm on the configured
        // host. Preemptive mode sends them with the first request instead of waiting for a 401.
        state.setCredentials(null, config.getHost(), credentials);
        state.setAuthenticationPreemptive(true);

        final HttpClient client = new HttpClient();
        client.setHttpConnectionManager(connectionManager);
        client.setHostConfiguration(hostConfig);
        client.setState(state);
        return client;
      }
      // Any other key type is refused before a client is built.
      throw new IllegalArgumentException("makeObject: Key must be of type WebdavConfig, but is of type " +
              key.getClass().getName());
    }

    public void destroyObject(final Object key, Object obj) {
      // closes the connections of the client's own connection manager
      ((MultiThreadedHttpConnectionManager) ((HttpClient) obj).getHttpConnectionManager()).shutdown();
    }

    /**
     * Clients are never rejected on borrow or return, and activation and passivation do nothing,
     * so a pooled client is reused with whatever state it kept.
     */
    public boolean validateObject(final Object key, final Object obj) {
      return true;
    }

    public void activateObject(final Object key, final Object obj) {
      // nothing here
    }

    public void passivateObject(final Object key, final Object obj) {
      // nothing here
    }
  }
}
