/*
 * Sends an HTTP DELETE for one document path through the callback mechanism of WebdavMethod. The
 * request object is built first so that the returned response refers to it.
 */
package nl.sydedex.client.webdav.method;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavLogger;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.DeleteMethod;

/**
 * Sends a DELETE for a resource. Not cached.
 */
public class Delete extends WebdavMethod {

    public Delete(WebdavConfig config) {
        super(config);
    }

    public WebdavResponse execute(final DocumentPath path) throws ClientException {
        // A null path is rejected up front, before any request object is built.
        if (path == null)
            throw new IllegalArgumentException("path parameter may not be null");

        final WebdavRequest request = new WebdavRequest(config, path, "DELETE", null);

        return execute(
                new WebdavMethodCallback() {
                    public WebdavResponse doExec(HttpClient client) throws ClientException {
                        DeleteMethod method = new DeleteMethod();
                        try {
                            method.setPath(path.getFullPath());
                            if (WebdavLogger.log.isDebugEnabled()) {
                                WebdavLogger.log.debug(new StringBuffer("Executing DELETE: ").
                                        append(path.getFullPath()).toString());
                            }
                            // The status code is returned as is, so a failed delete is not an
                            // error here and the caller must inspect the response.
                            int responseCode = client.executeMethod(method);
                            return new WebdavResponse(responseCode, method.getResponseBody(), request);
                        } catch (Exception e) {
                            // Any exception from the HTTP call or from reading the body is wrapped
                            // in a ClientException.
                            throw new ClientException("Exception while executing Delete method.", e);
                        } finally {
                            // The body has already been read by this point, so releasing the
                            // connection on both success and failure does not lose it.
                            method.releaseConnection();
                        }
                    }
                }
                ,
                request
        );
    }
}
