package nl.sydedex.client.webdav;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.RawResponse;
import nl.sydedex.client.api.service.NOPCachingService;
import nl.sydedex.client.webdav.caching.WebdavCacheHandler;
import nl.sydedex.client.webdav.utils.Converters;
import nl.sydedex.client.webdav.utils.Interpolation;
import nl.sydedex.client.webdav.utils.XslTransformer;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class represents the response to a Webdav request.
 *
 */
public class WebdavResponse
implements RawResponse {

  //~ Static fields/initializers ---------------------------------------------

  private static final long serialVersionUID = 1L;

  //~ Instance fields --------------------------------------------------------

  private byte[]      responseAsBytes;
  /**
   * Stays 0 with the no-arg constructor, so isValid then returns false.
   */
  private int         responseCode;
  private WebdavRequest request;

  //~ Constructors -----------------------------------------------------------

  // -------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------

  public WebdavResponse() {
    ;
  }

  public WebdavResponse(final int responseCode) {
    this.responseCode = responseCode;
  }

  /**
   * The code is fixed at 200 and there is no request, so transform results from such a response
   * are never cached.
   */
  public WebdavResponse(final byte[] responseAsBytes) {
    this.responseCode    = 200;
    this.responseAsBytes = responseAsBytes;
  }

  public WebdavResponse(final int responseCode, final byte[] responseAsBytes, final WebdavRequest request) {
    this.responseCode    = responseCode;
    this.responseAsBytes = responseAsBytes;
    this.request         = request;
  }

  //~ Methods ----------------------------------------------------------------

  // -------------------------------------------------------------------------
  // getters 
  // -------------------------------------------------------------------------

  public boolean isValid() {
    // Any 2xx code counts as success; 0 and 3xx codes do not.
    return (responseCode >= 200 && responseCode <= 299);
  }

  public int getResponseCode() {
    return responseCode;
  }

  public WebdavRequest getRequest() {
    return request;
  }

  /**
   * Returns the internal array, not a copy. Changing its contents alters equals and hashCode.
   */
  public byte[] getResponseAsBytes() {
    return responseAsBytes;
  }

  /**
   * Returns the response as a stream.
   *
   * @return an InputStream containing the bytes of the response
   */
  public InputStream getResponseAsStream() {
    return Converters.bytes2Stream(responseAsBytes);
  }

  /**
   * Returns a string representation of the bytes in the response.
   *
   * @param  encoding the encoding to use
   *
   * @return the string
   *
   * @throws ClientException if problems occurred encoding the bytes in the response
   */
  public String getResponseAsString(final String encoding) throws ClientException {
    try {
      return Converters.bytes2String(responseAsBytes, encoding);
    } catch (final UnsupportedEncodingException e) {
      throw new ClientException("Unsupported encoding.", e);
    }
  }

  /**
   * Returns a pretty-printed string representation of the bytes in the response.
   *
   * @param  encoding the encoding to use
   *
   * @return the string
   *
   * @throws ClientException if problems occurred pretty-printing the bytes in the response
   */
  public String getResponseAsPrettyPrintedString(final String encoding) throws ClientException {
    try {
      return Converters.bytes2PrettyPrintedString(responseAsBytes, encoding);
    } catch (final IOException e) {
      throw new ClientException("Exception while prettyprinting response.", e);
    }
  }

  public Document getResponseAsDom() throws ClientException {
    return Converters.bytes2Dom(responseAsBytes);
  }

  public void streamResponseToSaxContentHandler(final DefaultHandler handler) throws ClientException {
    Converters.bytes2SaxContentHandler(responseAsBytes, handler);
  }

  // -------------------------------------------------------------------------
  // Transformation (of XML data / query results in most cases)
  // -------------------------------------------------------------------------

  public WebdavResponse transform(final WebdavResponse xsl) throws ClientException {
    return transform(xsl, new WebdavCacheHandler(new NOPCachingService()));
  }

  public WebdavResponse transform(final WebdavResponse xsl, final WebdavCacheHandler cache) throws ClientException {
    // A response without content is returned as is, untransformed.
    if (responseAsBytes == null) {
      WebdavLogger.log.warn("Cannot transform empty response");
      return this;
    }

    byte[] transformedContent;
    WebdavResponse transformedResponse = null;
    WebdavRequest transformedRequest = null;

    // the cached result is keyed on the request and the stylesheet
    if(request != null) {
      // transformedVariant puts the stylesheet in place of the request id, so requests that differ
      // only in id share one cached result.
      transformedRequest = request.transformedVariant(xsl.toString());
      transformedResponse = cache.getWebdavResponse(transformedRequest);
    }

    if (transformedResponse == null) {
      if (WebdavLogger.log.isDebugEnabled()) {
        WebdavLogger.log.debug("Xsl transform");
      }
      final StreamSource source = new StreamSource(new ByteArrayInputStream(responseAsBytes));
      final StreamResult target = new StreamResult(new ByteArrayOutputStream());
      XslTransformer.transform(xsl, source, target);

      transformedContent = ((ByteArrayOutputStream) target.getOutputStream()).toByteArray();

      if (request != null) {
        // The transformed response keeps the original response code. It is stored under the same
        // transformed request used for the lookup above, so a later call finds it.
        transformedResponse = new WebdavResponse(responseCode, transformedContent, transformedRequest);
        cache.store(transformedResponse);
      } else {
        // Without a request nothing is cached, and the result's code becomes 200.
        transformedResponse = new WebdavResponse(transformedContent);
      }
    }

    return transformedResponse;
  }

  /**
   * Content is decoded and encoded as UTF-8. If decoding throws ClientException, this response is
   * returned unchanged; otherwise the result keeps this code and request.
   */
  public WebdavResponse interpolate(final Map params) {
    WebdavResponse result;
    try {
      final String content             = getResponseAsString("UTF-8");
      final String interpolatedContent = Interpolation.interpolate(content, params);
      result                   = new WebdavResponse(responseCode, interpolatedContent.getBytes("UTF-8"), request);
    } catch (final ClientException e) {
      result = this;
    } catch (final UnsupportedEncodingException e) {
      result = this;
    }
    return result;
  }

  /**
   * Never throws ClientException; a decoding failure yields a fixed message instead of content.
   */
  public String toString() {
    String result;

    try {
      result = getResponseAsString("UTF-8");
    } catch (final ClientException e) {
      result = "Exception while converting response to String";
    }

    return result;
  }

  public boolean equals(final Object obj) {
    boolean eq = false;

    if (obj == null) {
      eq = false;
    } else if (!(obj instanceof WebdavResponse)) {
      eq = false;
    } else if (this == obj) {
      eq = true;
    } else {
      final WebdavResponse rhs = (WebdavResponse) obj;

      // Only the response code and the content bytes count, compared element by element; the
      // request is ignored.
      eq = new EqualsBuilder().append(getResponseCode(), rhs.getResponseCode()).append(getResponseAsBytes(), rhs.getResponseAsBytes()).isEquals();
    }

    return eq;
  }

  public int hashCode() {
    return new HashCodeBuilder(37, 93).append(getResponseCode()).append(getResponseAsBytes()).toHashCode();
  }
}
