/*
 * Sends a WebDAV SEARCH request with a DASL query to a document path and returns the HTTP status
 * and raw response body as a WebdavResponse. The convenience overloads substitute
 * WebdavCacheHandler.NULLCACHE or read a stream query as UTF-8 text, so every call ends in the
 * overload that takes a cache and a string. That overload builds a WebdavRequest and hands a
 * callback to the inherited execute. The inherited execute checks the cache and runs the callback
 * with a pooled HttpClient only on a miss. The callback uses a SearchMethod subclass that keeps
 * the body as bytes rather than parsing it.
 */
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
import org.apache.webdav.lib.methods.SearchMethod;

public class Search extends WebdavMethod {

    public Search(WebdavConfig config) {
        super(config);
    }

    /**
     * Delegates with WebdavCacheHandler.NULLCACHE in place of a caller-supplied cache.
     */
    public WebdavResponse execute(DocumentPath path, InputStream dasl) throws ClientException {
        return execute(WebdavCacheHandler.NULLCACHE, path, dasl);
    }

    public WebdavResponse execute(DocumentPath path, String dasl) throws ClientException {
        return execute(WebdavCacheHandler.NULLCACHE, path, dasl);
    }

    /**
     * The null check is needed here because the stream is read fully and decoded as UTF-8 before
     * the string overload's own checks run. An IOException while reading surfaces as a
     * ClientException.
     */
    public WebdavResponse execute(WebdavCacheHandler cache, DocumentPath path, InputStream dasl) throws ClientException {
        if (dasl == null)
            throw new IllegalArgumentException("dasl parameter may not be null");
        try {
            return execute(cache, path, Converters.stream2String(dasl, "UTF-8"));
        } catch (IOException e) {
            throw new ClientException("Exception while reading dasl from InputStream" + e.getMessage());
        }
    }

    public WebdavResponse execute(WebdavCacheHandler cache, final DocumentPath path, final String dasl) throws ClientException {
        if (cache == null)
            throw new IllegalArgumentException("cache parameter may not be null");
        if (path == null)
            throw new IllegalArgumentException("path parameter may not be null");
        if (dasl == null)
            throw new IllegalArgumentException("dasl parameter may not be null");

        // The request holds the config, path, method name "SEARCH" and query body. It is the cache
        // lookup key in the inherited execute and is attached to the response.
        final WebdavRequest request = new WebdavRequest(config, path, "SEARCH", dasl);

        return execute(
                new WebdavMethodCallback() {
                    public WebdavResponse doExec(HttpClient client) throws ClientException {
                        // A new method object is made for each call, and the finally block
                        // releases its connection even when executing or reading fails.
                        PatchedSearchMethod method = new PatchedSearchMethod();
                        try {
                            method.setPath(path.getFullPath());
                            method.setRequestBody(dasl);
                            if (WebdavLogger.log.isDebugEnabled()) {
                                WebdavLogger.log.debug(new StringBuffer("Executing SEARCH: ").
                                        append(path.getFullPath()).toString());
                            }
                            // The body is read through the overridden parseResponse, which fills
                            // responseAsBytes before getResponseAsBytes is called.
                            int responseCode = client.executeMethod(method);
                            byte[] responseAsBytes = method.getResponseAsBytes();
                            return new WebdavResponse(responseCode, responseAsBytes, request);
                        } catch (Exception e) {
                            throw new ClientException("Exception while executing Search method.", e);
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
     * Helper class that makes the apache SearchMethod work with byte arrays.
     */
    protected static class PatchedSearchMethod extends SearchMethod {
        /**
         * Set by parseResponse and null until a response body has been read.
         */
        private byte[] responseAsBytes;

        /**
         * Replaces the XML handling of the base class: the whole stream is copied into bytes, so
         * no multistatus parsing happens and the WebdavResponse receives the raw body.
         */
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
