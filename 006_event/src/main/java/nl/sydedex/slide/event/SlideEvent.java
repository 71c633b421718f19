package nl.sydedex.slide.event;

import java.io.Serializable;

/**
 * Slide event.
 *
 */
public final class SlideEvent implements Serializable {

    /**
     * Keep this value unchanged while the serialized form stays compatible, or stored and sent
     * events stop deserializing.
     */
    private static final long serialVersionUID = 6163369634045028574L;

    
    /**
     * Property name used to identify the originating namespace.
     */
    public static final String NAMESPACE_PROPERTY_NAME = "SlideNamespace";
    
    /** Event type: update. */
    public static final int UPDATE_TYPE = 0;
    
    /** Event type: create. */
    public static final int CREATE_TYPE = 1;
    
    /** Event type: delete. */
    public static final int DELETE_TYPE = 2;
    
    /** Array of textual type representations. */
    private static final String[] TYPE_NAMES = new String[] { "update", "create", "delete" };

    /** The event type. */
    private final int m_type;
    
    /** The namespace of the publishing node. */
    private final String m_namespace;
    
    /** The path of the node that has been modified. */
    private final String m_uri;
    
    /**
     * Create new Slide event.
     * @param type type
     * @param namespace namespace
     * @param uri URI/path of node
     */
    public SlideEvent(int type, String namespace, String uri) {
        // No validation: type, namespace and uri are stored as given, and all three stay fixed
        // after construction.
        m_type = type;
        m_namespace = namespace;
        m_uri = uri;
    }

    /**
     * @return Returns the type.
     */
    public int getType() {
        return m_type;
    }

    /**
     * @return Returns the namespace.
     */
    public String getNamespace() {
        return m_namespace;
    }

    /**
     * @return Returns the path/uri.
     */
    public String getUri() {
        return m_uri;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o instanceof SlideEvent) {
            SlideEvent event = (SlideEvent) o;
            // Namespace and uri are compared with equals on this event's argument's values, so a
            // null namespace or uri in the argument throws NullPointerException.
            return event.getType() == getType() &&
                event.getNamespace().equals(getNamespace()) &&
                event.getUri().equals(getUri());
        } else {
            return false;
        }
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return (m_type * 31 + (m_namespace == null ? 0 : m_namespace.hashCode())) * 31
            + (m_uri == null ? 0 : m_uri.hashCode());
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // m_type indexes TYPE_NAMES directly, so only 0, 1 and 2 are valid; any other type, which
        // the constructor accepts unchecked, makes toString throw ArrayIndexOutOfBoundsException.
        return new StringBuffer()
            .append("SlideEvent[type=")
            .append(TYPE_NAMES[m_type])
            .append(", namespace=")
            .append(m_namespace)
            .append(" name=")
            .append(m_uri)
            .append("]").toString();
    }
    
}
