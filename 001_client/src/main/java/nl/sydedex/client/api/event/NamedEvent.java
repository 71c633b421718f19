/*
 * Identifies an event by its name alone. Both equals and hashCode use only the name, so two events
 * built separately from the same name match as map keys, and so do two events with a null name.
 */
package nl.sydedex.client.api.event;

import java.io.Serializable;

/**
 * An event identified by its name only; equal names make equal events.
 */
public class NamedEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public NamedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        if (obj instanceof NamedEvent) {
            String other = ((NamedEvent) obj).name;
            // A null name equals only another null name; otherwise String.equals decides.
            return name == null ? other == null : name.equals(other);
        }
        return false;
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "NamedEvent[" + name + "]";
    }
}
