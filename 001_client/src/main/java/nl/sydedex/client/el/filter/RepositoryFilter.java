package nl.sydedex.client.el.filter;

import javax.servlet.Filter;

/**
 * {@link RepositoryFilter} is a single filter to map http requests to the
 * repository content.
 *
 */
public interface RepositoryFilter extends Filter {

  /**
   * Request attribute name under which the URL base path is exposed to the
   * dispatched request.
   */
  String REQUEST_ATTRIBUTE_URLBASE_VALUE = "urlBase";

  /**
   * <p>
   * Init parameter name to determine the configuration file for this filter.
   * </p>
   * <p>
   * This parameter must be given.
   * </p>
   */
  String CONFIGURATION_FILE_INITPARAM = "configurationFile";

  /**
   * <p>
   * Init parameter name to specify the name of the {@link RepositoryBean} that should
   * be available as EL in JSPs.
   * </p>
   * <p>
   * The default value (when no value is specified) is <code>repository</code>
   * </p>
   */
  String REPOSITORY_BEAN_NAME_INITPARAM = "repositoryBeanName";

  /**
   * <p>
   * Init parameter name to specify the name of the {@link RepositoryContext} that
   * should be available as EL in JSPs.
   * </p>
   * <p>
   * The default value (when no value is specified) is <code>repositoryContext</code>
   * </p>
   */
  String REPOSITORY_CONTEXT_BEAN_NAME_INITPARAM = "repositoryContextBeanName";

  /**
   * <p>
   * Init parameter name to specify the Java class name that should serve as the
   * <code>{@link RequestURLMatcher}</code>.
   * </p>
   * <p>
   * When no value is specified, the filter implementation provides the default.
   * </p>
   */
  String REQUEST_URL_MATCHER_INITPARAM = "requestURLMatcher";

  /**
   * <p>
   * Init parameter name that specifies which implementation of {@link HTMLPartExtractor}
   * should be used.
   * </p>
   * <p>
   * The default value (when no value is specified) is the <code>nl.sydedex.client.el.html.impl.SimpleHTMLPartExtractor</code>.
   * By specifying a value, you effectively override the default behavior.
   * </p>
   */
  String HTML_PART_EXTRACTOR_INITPARAM = "htmlPartExtractor";

  /**
   * <p>
   * Init parameter name that specifies which implementation of {@link DocumentPathsReplacer}
   * should be used.
   * </p>
   * <p>
   * The default value (when no value is specified) is the <code>nl.sydedex.client.el.html.impl.RegexpDocumentPathsReplacer</code>.
   * By specifying a value, you effectively override the default behavior.
   * </p>
   */
  String DOCUMENT_PATHS_REPLACER_INITPARAM = "documentPathsReplacer";

  /**
   * <p>
   * Init parameter name to specify which character encoding the repository
   * uses for its resource content.
   * </p>
   * <p>
   * The default value (when no value is specified) is <code>UTF-8</code>
   * </p>
   */
  String REPOSITORY_CONTENT_CHARACTER_ENCODING_INITPARAM = "repositoryContentCharacterEncoding";

  /**
   * Default repository bean name.
   */
  String DEFAULT_REPOSITORY_BEAN_NAME = "repository";

  /**
   * Default repository context bean name.
   */
  String DEFAULT_REPOSITORY_CONTEXT_BEAN_NAME = "repositoryContext";

  /**
   * Default repository content character encoding if no encoding is specified
   * properly.
   */
  String DEFAULT_REPOSITORY_CONTENT_CHARACTER_ENCODING = "UTF-8";
  
    /**
   * The DAV namespace for the {@link RepositoryDocument} interface.
   */
  String DAV_NAMESPACE = "DAV:";

  /**
   * The CMS namespace for the {@link RepositoryDocument} interface.
   */
  String HIPPO_CMS_1_0_NAMESPACE = "http://sydedex.nl/cms/1.0";
  
  /**
   * <p>
   * This parameter must be given. It sets the path of the base URL of the application
   * you want to filter. Do not include the context path though. In other words, the
   * parameter value should not include the web application's path prefix, but only the
   * part that is appended to the url right after the web application's path prefix.
   * </p>
   */
  String URL_BASE_PATH_INITPARAM = "urlBasePath";
}
