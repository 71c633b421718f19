package nl.sydedex.client.api.content;

/**
 * The properties of a repository document.
 */
public interface DocumentMetadata {

    /**
     * The namespace of the CMS properties; getType reads its property "type".
     */
    String CMS_NAMESPACE = "http://sydedex.nl/cms/1.0";

    /**
     * @return the value of the property, or null when the document does not have it
     */
    String getPropertyValue(String name, String namespaceUri);

    /**
     * @return the value of the CMS property "type"
     */
    String getType();
}
