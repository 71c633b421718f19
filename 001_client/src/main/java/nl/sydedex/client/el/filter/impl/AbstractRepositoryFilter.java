/*
 * Maps matching HTTP requests onto repository content by forwarding them to an internal display
 * template. init reads the init parameters, falls back to defaults, and builds the pluggable
 * matcher, HTML part extractor and paths replacer by reflection; doFilter relies on all of them,
 * so init must run first. For each request doFilter asks the matcher for a match and builds a
 * repository bean through the subclass hook, plus a context around it. It publishes both as
 * request attributes and in RepositoryContextHolder, then forwards with wrappers that strip the
 * URL base path from the request and turn internal URLs back into external ones in the response.
 */
package nl.sydedex.client.el.filter.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.context.impl.SimpleRepositoryContext;
import nl.sydedex.client.el.facade.RepositoryBeanELFacade;
import nl.sydedex.client.el.facade.RepositoryContextELFacade;
import nl.sydedex.client.el.filter.RepositoryFilter;
import nl.sydedex.client.el.filter.RequestURLMatch;
import nl.sydedex.client.el.filter.RequestURLMatcher;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPartExtractor;
import nl.sydedex.client.el.html.impl.RegexpDocumentPathsReplacer;
import nl.sydedex.client.el.html.impl.SimpleHTMLPartExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract {@link RepositoryFilter} implementation to extend to implement your own repository 
 * filter behavior.
  */
abstract public class AbstractRepositoryFilter implements RepositoryFilter {
  Logger log = LoggerFactory.getLogger(AbstractRepositoryFilter.class);

  /**
   * Defaults returned by the overridable getters below when no class name is configured; they are
   * kept as names so all three components are created the same way through Class.forName.
   */
  protected static final String DEFAULT_HTML_PART_EXTRACTOR = SimpleHTMLPartExtractor.class.getName();
  protected static final String DEFAULT_DOCUMENT_PATHS_REPLACER = RegexpDocumentPathsReplacer.class.getName();

  protected ServletContext servletContext;
  private String configurationFile;
  private String urlBasePath;
  private String repositoryBeanName;
  private String repositoryContextBeanName;
  private RequestURLMatcher requestURLMatcher;
  private HTMLPartExtractor htmlPartExtractor;
  private DocumentPathsReplacer documentPathsReplacer;
  /**
   * Prefix-to-URI map filled once by initNamespaceMap and handed, as the same instance, to every
   * SimpleRepositoryContext.
   */
  private Map namespacePrefixToUriMap;
  private String repositoryContentCharacterEncoding;
  /**
   * Lower-case file suffixes, without the dot, whose requests skip the repository setup in
   * doFilter; compared in containsIgnoreTypes.
   */
  private List ignoreTypes;

  /**
   * {@inheritDoc}
   */
  public void init(FilterConfig config) throws ServletException {
    ignoreTypes = new ArrayList();
    servletContext = config.getServletContext();

    // The two required parameters are checked before anything is built, so a missing one fails
    // init with a ServletException and no matcher is created.
    configurationFile = config.getInitParameter(CONFIGURATION_FILE_INITPARAM);
    if (configurationFile == null) {
      throw new ServletException("Missing init-param " + CONFIGURATION_FILE_INITPARAM);
    }

    urlBasePath = config.getInitParameter(URL_BASE_PATH_INITPARAM);
    if (urlBasePath == null) {
      throw new ServletException("Missing init-param " + URL_BASE_PATH_INITPARAM);
    }

    repositoryBeanName = config.getInitParameter(REPOSITORY_BEAN_NAME_INITPARAM);
    if (repositoryBeanName == null) {
      repositoryBeanName = DEFAULT_REPOSITORY_BEAN_NAME;
    }

    repositoryContextBeanName = config.getInitParameter(REPOSITORY_CONTEXT_BEAN_NAME_INITPARAM);
    if (repositoryContextBeanName == null) {
      repositoryContextBeanName = DEFAULT_REPOSITORY_CONTEXT_BEAN_NAME;
    }

    // A configured class name wins; otherwise the subclass decides the matcher class through
    // getDefaultRequestURLMatcherClass.
    String requestURLMatcherClass = config.getInitParameter(REQUEST_URL_MATCHER_INITPARAM);

    if (requestURLMatcherClass == null) {
      requestURLMatcherClass = getDefaultRequestURLMatcherClass();
    }

    try {
      // The class needs a public no-argument constructor. The configuration file and base path are
      // set before init so the matcher can use them while initialising. Any failure here,
      // including a ClassCastException for a class that is not a RequestURLMatcher, is rethrown as
      // a ServletException that keeps the cause.
      requestURLMatcher = (RequestURLMatcher) Class.forName(requestURLMatcherClass).newInstance();
      requestURLMatcher.setConfigurationFile(configurationFile);
      requestURLMatcher.setUrlBasePath(urlBasePath);
      requestURLMatcher.init(config.getServletContext());
    }
    catch (Exception e) {
      throw new ServletException("Unable to create RequestURLMatcher instance of type " + requestURLMatcherClass, e);
    }

    String htmlPartExtractorClass = config.getInitParameter(HTML_PART_EXTRACTOR_INITPARAM);
    if (htmlPartExtractorClass == null) {
      htmlPartExtractorClass = getDefaultHTMLPartExtractorClass();
    }

    try {
      // Extractor and replacer are only instantiated; they receive no configuration here and are
      // passed to each SimpleRepositoryContext as they are.
      htmlPartExtractor = (HTMLPartExtractor) Class.forName(htmlPartExtractorClass).newInstance();
    }
    catch (Exception e) {
      throw new ServletException("Unable to create HTMLPartExtractor instance of type " + htmlPartExtractorClass, e);
    }

    String documentPathsReplacerClass = config.getInitParameter(DOCUMENT_PATHS_REPLACER_INITPARAM);
    if (documentPathsReplacerClass == null) {
      documentPathsReplacerClass = getDefaultDocumentPathsReplacer();
    }

    try {
      documentPathsReplacer = (DocumentPathsReplacer) Class.forName(documentPathsReplacerClass).newInstance();
    }
    catch (Exception e) {
      throw new ServletException("Unable to create DocumentPathsReplacer instance of type " + documentPathsReplacerClass, e);
    }

    // The value is not validated here; whatever name is configured is passed on to each context
    // unchanged.
    repositoryContentCharacterEncoding = config.getInitParameter(REPOSITORY_CONTENT_CHARACTER_ENCODING_INITPARAM);
    if (repositoryContentCharacterEncoding == null) {
      repositoryContentCharacterEncoding = DEFAULT_REPOSITORY_CONTENT_CHARACTER_ENCODING;
    }
    initNamespaceMap();
  }

  private void initNamespaceMap() {
    // Fixed prefixes: "d" for the DAV namespace and "h" for the CMS namespace.
    namespacePrefixToUriMap = new HashMap();
    namespacePrefixToUriMap.put("d", DAV_NAMESPACE);
    namespacePrefixToUriMap.put("h", HIPPO_CMS_1_0_NAMESPACE);
  }

  /**
   * {@inheritDoc}
   */
  public void destroy() {
    servletContext = null;
  }

  /**
   * {@inheritDoc}
   */
  final public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException,
      ServletException {
    HttpServletRequest req = (HttpServletRequest) servletRequest;
    HttpServletResponse resp = (HttpServletResponse) servletResponse;
    // The match is computed before the ignore check, so the matcher runs for every request,
    // including ignored ones.
    RequestURLMatch requestURLMatch = requestURLMatcher.matchRequestURL(req);
    // Ignored suffixes still go down the chain with the base path stripped from the request, but
    // no repository bean or context is set up for them.
    if (containsIgnoreTypes(req.getRequestURL().toString())) {
      HttpServletRequest wrappedReq = new RequestURLMatchHttpServletRequestWrapper(req, urlBasePath);
      filterChain.doFilter(wrappedReq, servletResponse);
    }
    else if (requestURLMatch == null) {
      log.info("requestURLMatch == null");
      filterChain.doFilter(servletRequest, servletResponse);
    }
    else {
      log.info("found a matching request URL");
      RepositoryBean repositoryBean = createRepositoryBean(requestURLMatch);
      // The context bundles the request, response, bean, shared namespace map, the match and the
      // configured helpers. It is published in RepositoryContextHolder before forwarding, because
      // SimpleRequestURLMatch.getReversedExternalURI reads it while the target renders.
      RepositoryContext repositoryContext = new SimpleRepositoryContext(req, resp, repositoryBean, namespacePrefixToUriMap, requestURLMatch, htmlPartExtractor,
          documentPathsReplacer, repositoryContentCharacterEncoding);
      log.info("repositoryContext=" + repositoryContext);

      RepositoryContextHolder.setRepositoryContext(repositoryContext);

      try {
        // create and expose the repository bean and repository context bean to EL
        req.setAttribute(repositoryBeanName, new RepositoryBeanELFacade(repositoryBean));
        req.setAttribute(repositoryContextBeanName, new RepositoryContextELFacade(repositoryContext));
        // forward to the content display template that has been created for a requestURL

        HttpServletResponseWrapper wrapper = new RequestURLMatchHttpServletResponseWrapper(req, resp, requestURLMatch);

        // The forwarded target sees the URI and servlet path with the base path stripped. The base
        // path is also exposed as a request attribute.
        HttpServletRequest wrappedReq = new RequestURLMatchHttpServletRequestWrapper(req, urlBasePath);
        // HttpServletRequestWrapper passes setAttribute to the wrapped request, so this attribute
        // lands on req itself and stays after the forward, unlike the two bean attributes removed
        // in finally.
        wrappedReq.setAttribute(REQUEST_ATTRIBUTE_URLBASE_VALUE, urlBasePath);

        // The dispatcher comes from the original request, using the match's internal URL without
        // the context path; the target receives the wrapped request and response.
        req.getRequestDispatcher(requestURLMatch.getInternalDispatchURL()).forward(wrappedReq, wrapper);
      }
      finally {
        // Runs even when the forward throws, so the bean attributes and the holder's context are
        // cleared before control leaves the filter.
        req.removeAttribute(repositoryBeanName);
        req.removeAttribute(repositoryContextBeanName);
        RepositoryContextHolder.resetRepositoryContext();
      }
    }
  }

  private boolean containsIgnoreTypes(String url) {

    if (ignoreTypes != null && url != null) {
      int urlSuffixIdx = url.lastIndexOf('.');
      if (urlSuffixIdx > -1) {
        String suffix = url.substring(urlSuffixIdx + 1).toLowerCase();
        return ignoreTypes.contains(suffix);
      }
    }
    return false;
  }

  /**
   * <p>
   * Subclasses should implement this getter to provide a reasonable default {@link RequestURLMatcher}
   * implementation class with a no argument constructor.
   * </p>
   * @return the {@link RequestURLMatcher} default implementation class
   */
  protected abstract String getDefaultRequestURLMatcherClass();

  /**
   * Overridable defaults for the extractor and replacer class names, used only when the matching
   * init parameter is absent.
   */
  protected String getDefaultHTMLPartExtractorClass() {
    return DEFAULT_HTML_PART_EXTRACTOR;
  }

  protected String getDefaultDocumentPathsReplacer() {
    return DEFAULT_DOCUMENT_PATHS_REPLACER;
  }

  /**
   * <p>
   * Subclasses should implement this abstract method to create a {@link RepositoryBean} using the {@link RequestURLMatch} instance.
   * For {@link DocumentPath} information purposes, {@link RequestURLMatch#getRequestDocumentPath()} should be used to
   * create the appropriate {@link ExtendedDocumentPath} instance to initialize the created {@link RepositoryBean} instance.
   * </p>
   *
   * @param requestURLMatch the {@link RequestURLMatch} that was created by the {@link RequestURLMatcher} using
   * the current request
   * @return a new {@link RepositoryBean} instance appropriate for the current requestURL
   */
  protected abstract RepositoryBean createRepositoryBean(RequestURLMatch requestURLMatch);

  /**
   * Rewrites URLs generated while the forwarded target renders: a URL the match can reverse
   * becomes context path plus external URI, and any other URL is encoded unchanged.
   */
  private static class RequestURLMatchHttpServletResponseWrapper extends HttpServletResponseWrapper {

    Logger log = LoggerFactory.getLogger(RequestURLMatchHttpServletResponseWrapper.class);

    private HttpServletRequest httpServletRequest;
    private RequestURLMatch requestURLMatch;

    public RequestURLMatchHttpServletResponseWrapper(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
        RequestURLMatch requestURLMatch) {
      super(httpServletResponse);
      this.httpServletRequest = httpServletRequest;
      this.requestURLMatch = requestURLMatch;
    }

    /**
     * Example: if getReversedExternalURI gives "/site/news.html" and the context path is "/app",
     * the result is the container's encoding of "/app/site/news.html".
     */
    public String encodeURL(String internalURL) {
      // Try to determine reverse external URL from the internal *resource path based* hippo URL
      String externalUri = requestURLMatch.getReversedExternalURI(internalURL);

      if (externalUri != null) {
        log.info("encodeURL(" + internalURL + ") returns " + super.encodeURL((httpServletRequest.getContextPath() + externalUri)));

        return super.encodeURL((httpServletRequest.getContextPath() + externalUri));
      }

      log.info("encodeURL(" + internalURL + ") returns " + super.encodeURL(internalURL));

      return super.encodeURL(internalURL);
    }

    /**
     * Same translation as encodeURL but through the redirect encoding, so redirect targets also
     * point at external URIs.
     */
    public String encodeRedirectURL(String internalURL) {
      // Try to determine reverse external URL from the internal *resource path based* hippo URL
      String externalUri = requestURLMatch.getReversedExternalURI(internalURL);

      if (externalUri != null) {
        log.info("encodeRedirectURL(" + internalURL + ") to " + super.encodeRedirectURL((httpServletRequest.getContextPath() + externalUri)));

        return super.encodeRedirectURL((httpServletRequest.getContextPath() + externalUri));
      }

      log.info("encodeRedirectURL(" + internalURL + ") to " + super.encodeRedirectURL(internalURL));

      return super.encodeRedirectURL(internalURL);
    }
  }

  /**
   * Hides the URL base path from the forwarded target so it resolves paths as if the base path
   * were absent; only getRequestURI and getServletPath change values, and the other overrides just
   * log.
   */
  static class RequestURLMatchHttpServletRequestWrapper extends HttpServletRequestWrapper {
    Logger log = LoggerFactory.getLogger(RequestURLMatchHttpServletRequestWrapper.class);
    private HttpServletRequest req = null;
    private String contextPrefix;

    public RequestURLMatchHttpServletRequestWrapper(HttpServletRequest req, String contextPrefix) {
      super(req);
      log.info("wrapped request URL " + req.getRequestURL());
      log.info("wrapped request URI " + req.getRequestURI());
      log.info("wrapped servlet Path " + req.getServletPath());
      this.req = req;
      // Normalises to a leading slash so "site" and "/site" strip the same segment.
      this.contextPrefix = contextPrefix.startsWith("/") ? contextPrefix : "/" + contextPrefix;
    }

    public String getRequestURI() {
      // replaceFirst treats the prefix as a regular expression and removes its first occurrence
      // anywhere in the URI; e.g. "/app/site/news/a.html" with prefix "/site" becomes
      // "/app/news/a.html".
      String adaptedRequestURI = super.getRequestURI().replaceFirst(this.contextPrefix, "");
      log.info("getRequestURI()=" + adaptedRequestURI);
      return adaptedRequestURI;
    }

    public String getContextPath() {
      String path = super.getContextPath();
      log.info("getContextPath()=" + path);
      return path;
    }

    public String getServletPath() {
      log.info("super.getServletPath()=" + super.getServletPath());
      // After the base path and context path are stripped, a path ending in "/" or containing no
      // dot gets "index.jsp" appended: "/site/news/" and "/site/news" both become
      // "/news/index.jsp", while "/site/a.html" becomes "/a.html".
      String path = super.getServletPath().replaceFirst(this.contextPrefix, "");
      path = path.replaceFirst(super.getContextPath(), "");
      if (path.endsWith("/")) {
        path = path + "index.jsp";
      }
      else if (path.lastIndexOf('.') == -1) {
        path = path + "/" + "index.jsp";
      }
      log.info("getServletPath()=" + path);
      return path;
    }

    public StringBuffer getRequestURL() {
      StringBuffer path = super.getRequestURL();
      log.info("getRequestURL()=" + path);
      return path;
    }

    public String getRealPath(String path) {
      log.info("getRealPath()=" + path);
      return super.getRealPath(path);
    }

    public String getPathTranslated() {
      log.info("getPathTranslated()=" + super.getPathTranslated());
      return super.getPathTranslated();
    }

    public String getQueryString() {
      log.info("getQueryString()=" + super.getQueryString());
      return super.getQueryString();
    }
  }
}
