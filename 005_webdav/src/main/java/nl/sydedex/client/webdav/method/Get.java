package nl.sydedex.client.webdav.method;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavLogger;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Sends a GET for the content of a document, through the cache.
 */
public class Get extends WebdavMethod {

    public Get(WebdavConfig config) {
        super(config);
    }

    public WebdavResponse execute(WebdavCacheHandler cache, final DocumentPath path) throws ClientException {
        if (cache == null)
            throw new IllegalArgumentException("cache parameter may not be null");
        if (path == null)
            throw new IllegalArgumentException("path parameter may not be null");

        final WebdavRequest request = new WebdavRequest(config, path, "GET", null);

        return execute(
                new WebdavMethodCallback() {
                    public WebdavResponse doExec(HttpClient client) throws ClientException {
                        GetMethod method = new GetMethod();
                        try {
                            method.setPath(path.getFullPath());
                            if (WebdavLogger.log.isDebugEnabled()) {
                                WebdavLogger.log.debug(new StringBuffer("Executing GET: ").
                                        append(path.getFullPath()).toString());
                            }
                            int responseCode = client.executeMethod(method);
                            return new WebdavResponse(responseCode, method.getResponseBody(), request);
                        } catch (Exception e) {
                            throw new ClientException("Exception while executing Get method.", e);
                        } finally {
                            method.releaseConnection();
                        }
                    }
                }
                ,
                request,
                cache
        );
    }
}
