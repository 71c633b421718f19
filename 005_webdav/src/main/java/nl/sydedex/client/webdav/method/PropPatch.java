package nl.sydedex.client.webdav.method;

import java.io.IOException;
import java.io.InputStream;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.WebdavLogger;
import nl.sydedex.client.webdav.WebdavRequest;
import nl.sydedex.client.webdav.WebdavResponse;
import nl.sydedex.client.webdav.utils.Converters;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.webdav.lib.methods.PropPatchMethod;

/**
 * Sends a PROPPATCH that removes and sets properties of a resource. Not cached.
 */
public class PropPatch extends WebdavMethod {

    public PropPatch(WebdavConfig config) {
        super(config);
    }

    /**
     * Either array may be null. A property without namespace is taken as a DAV: property.
     */
    public WebdavResponse execute(final DocumentPath path, final Property[] toRemove, final Property[] toSet) throws ClientException {
        if (path == null)
            throw new IllegalArgumentException("path parameter may not be null");

        final WebdavRequest request = new WebdavRequest(config, path, "PROPPATCH", null);

        return execute(
                new WebdavMethodCallback() {
                    public WebdavResponse doExec(HttpClient client) throws ClientException {
                        PatchedPropPatchMethod method = new PatchedPropPatchMethod();
                        try {
                            method.setPath(path.getFullPath());
                            for (int i = 0; toRemove != null && i < toRemove.length; i++) {
                                Property p = toRemove[i];
                                if (p.getNamespaceUri() == null)
                                    method.addPropertyToRemove(p.getName());
                                else
                                    method.addPropertyToRemove(p.getName(), p.getPrefix(), p.getNamespaceUri());
                            }
                            for (int i = 0; toSet != null && i < toSet.length; i++) {
                                Property p = toSet[i];
                                // webdavlib writes the value as is, so it is escaped here
                                String value = StringEscapeUtils.escapeXml(p.getValue());
                                if (p.getNamespaceUri() == null)
                                    method.addPropertyToSet(p.getName(), value);
                                else
                                    method.addPropertyToSet(p.getName(), value, p.getPrefix(), p.getNamespaceUri());
                            }
                            if (WebdavLogger.log.isDebugEnabled()) {
                                WebdavLogger.log.debug(new StringBuffer("Executing PROPPATCH: ").
                                        append(path.getFullPath()).toString());
                            }
                            int responseCode = client.executeMethod(method);
                            return new WebdavResponse(responseCode, method.getResponseAsBytes(), request);
                        } catch (Exception e) {
                            throw new ClientException("Exception while executing PropPatch method.", e);
                        } finally {
                            method.releaseConnection();
                        }
                    }
                }
                ,
                request
        );
    }

    /**
     * Keeps the body as bytes instead of parsing it, as Search.PatchedSearchMethod does.
     */
    protected static class PatchedPropPatchMethod extends PropPatchMethod {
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
