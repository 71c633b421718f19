/*
 * Lists "event" documents unless contentType is set. The private constants hide the parent's, so
 * both getters are overridden to use them.
 */
package nl.sydedex.client.jsp.content;

public class EventsTag extends DocumentsByTypeTag {

    private static final String DEFAULT_CONTENT_TYPE    = "event";
    private static final String DEFAULT_DOCUMENT_PATH   = "/content/documents/events/";


    public String getLocation() {
        return super.location == null ? DEFAULT_DOCUMENT_PATH : super.location;
    }

    public String getContentType() {
        return super.contentType == null ? DEFAULT_CONTENT_TYPE : super.contentType;
    }



}
