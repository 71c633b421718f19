package nl.sydedex.client.el.webdav;

import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.filter.RequestURLMatch;
import nl.sydedex.client.el.filter.impl.AbstractRepositoryFilter;
import nl.sydedex.client.webdav.WebdavConfig;

/**
 * Repository filter on a WebDAV repository: the match's config (a {@link WebdavConfig}) names the
 * service, the match's document path the request document. The default matcher is abstract, so
 * the init-param requestURLMatcher must name a subclass.
 */
public class WebdavRepositoryFilter extends AbstractRepositoryFilter {

    protected String getDefaultRequestURLMatcherClass() {
        return SimpleWebdavRequestURLMatcher.class.getName();
    }

    protected RepositoryBean createRepositoryBean(RequestURLMatch requestURLMatch) {
        WebdavConfig config = (WebdavConfig) requestURLMatch.getRepositoryConfig();
        WebdavService service = WebdavServiceRegistry.getInstance(servletContext).getWebdavService(config);
        return new WebdavRepositoryBean(requestURLMatch.getRequestDocumentPath(), service);
    }
}
