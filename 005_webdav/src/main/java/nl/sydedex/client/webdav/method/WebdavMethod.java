/*
 * Base for the WebDAV method classes. It holds the shared config and runs a callback with an
 * HttpClient borrowed from a pool keyed by that config, returning the client in a finally block.
 * The uncached variant returns whatever the callback produces and logs invalid responses at error
 * level. The cached variant first asks a WebdavCacheHandler for the response and runs the callback
 * only on a miss. It stores only valid responses; for invalid ones it logs the error and, at debug
 * level, the pretty-printed body. Subclasses put the HTTP work in a WebdavMethodCallback and
 * release their own connections, as Search does.
 */
package nl.sydedex.client.webdav.method;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.webdav.HttpClientPool;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavLogger;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;

import org.apache.commons.httpclient.HttpClient;

abstract class WebdavMethod {

    /**
     * Shared with subclasses and also used as the pool key when borrowing and returning clients.
     */
    protected WebdavConfig config;

    protected WebdavMethod(WebdavConfig config) {
        this.config = config;
    }

    /**
     * Returns the callback's response even when it is invalid, leaving callers to check isValid or
     * the response code. Nothing is cached.
     */
    protected WebdavResponse execute(WebdavMethodCallback callback, WebdavRequest request) throws ClientException {
        WebdavResponse result = null;
        HttpClient client = null;
        try {
            try {
                // Clients are pooled per config. Any failure to borrow one becomes a
                // ClientException.
                client = (HttpClient)HttpClientPool.getPool().borrowObject(config);
            } catch (Exception e) {
                throw new ClientException("Exception while initializing HttpClient", e);
            }
            result = callback.doExec(client);
            if (!result.isValid()) {
                WebdavLogger.log.error(new StringBuffer("Server response is not valid, HTTP response code is ").
                        append(result.getResponseCode()).
                        append(" (").
                        append(request.getMethod()).
                        append(": ").
                        append(request.getPath().getFullPath()).
                        append(")").
                        toString());
            }
        } finally {
            try {
                // Runs whether doExec returned or threw, so the borrowed client goes back to the
                // pool either way.
                HttpClientPool.getPool().returnObject(config, client);
            } catch (Exception e) {
                throw new ClientException("Exception while returning HttpClient to pool.", e);
            }
        }
        return result;
    }

    protected WebdavResponse execute(WebdavMethodCallback callback, WebdavRequest request, WebdavCacheHandler cache) throws ClientException {

        // On a cache hit the method returns at once, without borrowing a client.
        WebdavResponse result = cache.getWebdavResponse(request);

        if (result == null) {
            HttpClient client = null;
            try {
                try {
                    client = (HttpClient)HttpClientPool.getPool().borrowObject(config);
                } catch (Exception e) {
                    throw new ClientException("Exception while initializing HttpClient", e);
                }
                result = callback.doExec(client);
                // Invalid responses are still returned to the caller but are not stored, so the
                // next identical request goes to the server again.
                if (result.isValid()) {
                    // store valid response only
                    cache.store(result);
                } else {
                    WebdavLogger.log.error(new StringBuffer("Server response is not valid, HTTP response code is ").
                            append(result.getResponseCode()).
                            append(" (").
                            append(request.getMethod()).
                            append(": ").
                            append(request.getPath().getFullPath()).
                            append(")").
                            toString());
                    // The guard skips the pretty-printing work when debug is off. A
                    // pretty-printing failure is appended to the log text instead of being thrown,
                    // so logging cannot change the returned result.
                    if (WebdavLogger.log.isDebugEnabled()) {
                        StringBuffer debugLog = new StringBuffer("Server response is:\n");
                        try {
                            debugLog.append(result.getResponseAsPrettyPrintedString("UTF-8"));
                        } catch (ClientException e) {
                            debugLog.append("Failed to log server response: ").
                                    append(e.getMessage());
                        }
                        WebdavLogger.log.debug(debugLog.toString());
                    }
                }
            } finally {
                try {
                    HttpClientPool.getPool().returnObject(config, client);
                } catch (Exception e) {
                    throw new ClientException("Exception while returning HttpClient to pool.", e);
                }
            }
        }
        return result;
    }

    /**
     * Both execute methods call isValid on the returned response, so doExec must return a non-null
     * WebdavResponse.
     */
    interface WebdavMethodCallback {
        WebdavResponse doExec(HttpClient client) throws ClientException;
    }

}
