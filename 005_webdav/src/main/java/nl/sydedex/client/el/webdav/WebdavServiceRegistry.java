package nl.sydedex.client.el.webdav;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import nl.sydedex.client.api.service.WebdavService;
import nl.sydedex.client.webdav.WebdavConfig;
import nl.sydedex.client.webdav.service.WebdavServiceImpl;

/**
 * One registry per web application, kept as a servlet context attribute; it hands out one
 * {@link WebdavServiceImpl} per distinct configuration.
 */
public class WebdavServiceRegistry {

    private static final String SERVLET_CONTEXT_ATTRIBUTE = WebdavServiceRegistry.class.getName();

    private final Map services = new HashMap();

    private WebdavServiceRegistry() {
    }

    public static WebdavServiceRegistry getInstance(ServletContext servletContext) {
        synchronized (WebdavServiceRegistry.class) {
            WebdavServiceRegistry registry = (WebdavServiceRegistry) servletContext.getAttribute(SERVLET_CONTEXT_ATTRIBUTE);
            if (registry == null) {
                registry = new WebdavServiceRegistry();
                servletContext.setAttribute(SERVLET_CONTEXT_ATTRIBUTE, registry);
            }
            return registry;
        }
    }

    public synchronized WebdavService getWebdavService(WebdavConfig config) {
        // WebdavConfig.equals ignores namespace and filespath, which decide the base path, so they
        // are part of the key.
        List key = Arrays.asList(new Object[] { config, config.getNamespace(), config.getFilespath() });
        WebdavService service = (WebdavService) services.get(key);
        if (service == null) {
            service = new WebdavServiceImpl(config);
            services.put(key, service);
        }
        return service;
    }
}
