package nl.sydedex.client.webdav.method;

import java.io.IOException;
import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavLogger;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;
import nl.sydedex.client.webdav.utils.Converters;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.webdav.lib.methods.DepthSupport;
import org.apache.webdav.lib.methods.PropFindMethod;

/**
 * Sends a PROPFIND of depth 0 for all properties of a resource, through the cache.
 */
public class PropFind extends WebdavMethod {

    public PropFind(WebdavConfig config) {
        super(config);
    }

    public WebdavResponse execute(WebdavCacheHandler cache, final DocumentPath path) throws ClientException {
        if (cache == null)
            throw new IllegalArgumentException("cache parameter may not be null");
        if (path == null)
            throw new IllegalArgumentException("path parameter may not be null");

        final WebdavRequest request = new WebdavRequest(config, path, "PROPFIND", null);

        return execute(
                new WebdavMethodCallback() {
                    public WebdavResponse doExec(HttpClient client) throws ClientException {
                        PatchedPropFindMethod method = new PatchedPropFindMethod();
                        try {
                            method.setPath(path.getFullPath());
                            method.setDepth(DepthSupport.DEPTH_0);
                            method.setType(PropFindMethod.ALL);
                            if (WebdavLogger.log.isDebugEnabled()) {
                                WebdavLogger.log.debug(new StringBuffer("Executing PROPFIND: ").
                                        append(path.getFullPath()).toString());
                            }
                            int responseCode = client.executeMethod(method);
                            return new WebdavResponse(responseCode, method.getResponseAsBytes(), request);
                        } catch (Exception e) {
                            throw new ClientException("Exception while executing PropFind method.", e);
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

    /**
     * Keeps the body as bytes instead of parsing it, as Search.PatchedSearchMethod does.
     */
    protected static class PatchedPropFindMethod extends PropFindMethod {
        private byte[] responseAsBytes;

        public void parseResponse(InputStream responseAsAutoCloseInputStream,
                                  HttpState state,
                                  HttpConnection conn)
                throws IOException, HttpException {
            responseAsBytes = Converters.stream2Bytes(responseAsAutoCloseInputStream);
        }

        public byte[] getResponseAsBytes() {
            return responseAsBytes;
        }
    }
}
