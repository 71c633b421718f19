package nl.sydedex.client.webdav.method;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavLogger;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.webdav.lib.methods.MkcolMethod;

/**
 * Sends a MKCOL to create a collection. Not cached.
 */
public class MkCol extends WebdavMethod {

    public MkCol(WebdavConfig config) {
        super(config);
    }

    public WebdavResponse execute(final DocumentPath path) throws ClientException {
        if (path == null)
            throw new IllegalArgumentException("path parameter may not be null");

        final WebdavRequest request = new WebdavRequest(config, path, "MKCOL", null);

        return execute(
                new WebdavMethodCallback() {
                    public WebdavResponse doExec(HttpClient client) throws ClientException {
                        MkcolMethod method = new MkcolMethod();
                        try {
                            method.setPath(path.getFullPath());
                            if (WebdavLogger.log.isDebugEnabled()) {
                                WebdavLogger.log.debug(new StringBuffer("Executing MKCOL: ").
                                        append(path.getFullPath()).toString());
                            }
                            int responseCode = client.executeMethod(method);
                            return new WebdavResponse(responseCode, method.getResponseBody(), request);
                        } catch (Exception e) {
                            throw new ClientException("Exception while executing MkCol method.", e);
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
