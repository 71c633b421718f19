package nl.sydedex.client.webdav.binding.content;

import java.util.Map;

import javax.xml.namespace.QName;

import nl.sydedex.client.api.content.DocumentMetadata;

/**
 * The properties of a document, keyed on their qualified name.
 */
public class WebdavDocumentMetadata implements DocumentMetadata {

    private Map properties;

    /**
     * @param properties values keyed on {@link #key(String, String)}
     */
    public WebdavDocumentMetadata(Map properties) {
        this.properties = properties;
    }

    public String getPropertyValue(String name, String namespaceUri) {
        return (String) properties.get(key(namespaceUri, name));
    }

    public String getType() {
        return getPropertyValue("type", CMS_NAMESPACE);
    }

    /**
     * All properties, values keyed on QName.
     */
    public Map getProperties() {
        return properties;
    }

    /**
     * The key of a property; a null namespace counts as no namespace.
     */
    static QName key(String namespaceUri, String name) {
        return new QName(namespaceUri == null ? "" : namespaceUri, name);
    }
}
