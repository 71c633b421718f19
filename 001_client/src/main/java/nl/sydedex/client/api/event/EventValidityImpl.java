package nl.sydedex.client.api.event;

/**
 * Validity that ends with the event of the given name, for example the full path of a document.
 */
public class EventValidityImpl implements EventValidity {

    private static final long serialVersionUID = 1L;

    private final NamedEvent event;

    public EventValidityImpl(String name) {
        this.event = new NamedEvent(name);
    }

    public NamedEvent getEvent() {
        return event;
    }
}
