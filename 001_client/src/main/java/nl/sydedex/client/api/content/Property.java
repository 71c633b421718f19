/*
 * Holds one repository property to set or remove: prefix, namespace URI, name and value. All four
 * are fixed at construction, are not checked, so any may be null, and are read back through
 * getters. The class is Serializable and does not override equals.
 */
package nl.sydedex.client.api.content;

import java.io.Serializable;

/**
 * A repository property to set or remove; the prefix may be null.
 */
public class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String prefix;
    private final String namespaceUri;
    private final String name;
    private final String value;

    public Property(String prefix, String namespaceUri, String name, String value) {
        this.prefix = prefix;
        this.namespaceUri = namespaceUri;
        this.name = name;
        this.value = value;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespaceUri() {
        return namespaceUri;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
