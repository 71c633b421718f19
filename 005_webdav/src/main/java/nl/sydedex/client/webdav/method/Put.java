package nl.sydedex.client.webdav.method;

import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavLogger;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * Sends a PUT with the bytes of a stream as the new content of a resource. Not cached.
 */
public class Put extends WebdavMethod {

    public Put(WebdavConfig config) {
        super(config);
    }

    public WebdavResponse execute(final DocumentPath path, final InputStream content) throws ClientException {
        if (path == null)
            throw new IllegalArgumentException("path parameter may not be null");
        if (content == null)
            throw new IllegalArgumentException("content parameter may not be null");

        final WebdavRequest request = new WebdavRequest(config, path, "PUT", null);

        return execute(
                new WebdavMethodCallback() {
                    public WebdavResponse doExec(HttpClient client) throws ClientException {
                        PutMethod method = new PutMethod();
                        try {
                            method.setPath(path.getFullPath());
                            method.setRequestBody(content);
                            if (WebdavLogger.log.isDebugEnabled()) {
                                WebdavLogger.log.debug(new StringBuffer("Executing PUT: ").
                                        append(path.getFullPath()).toString());
                            }
                            int responseCode = client.executeMethod(method);
                            return new WebdavResponse(responseCode, method.getResponseBody(), request);
                        } catch (Exception e) {
                            throw new ClientException("Exception while executing Put method.", e);
                        } finally {
                            method.releaseConnection();
                        }
                    }
                }
                ,
                request
        );
    }
}
