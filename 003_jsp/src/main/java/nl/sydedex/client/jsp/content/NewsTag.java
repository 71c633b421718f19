/*
 * Lists "news" documents unless contentType is set. The getters are overridden because the
 * parent's getters read the parent's own constants.
 */
package nl.sydedex.client.jsp.content;

public class NewsTag extends DocumentsByTypeTag {

    private static final String DEFAULT_CONTENT_TYPE    = "news";
    private static final String DEFAULT_DOCUMENT_PATH   = "/content/documents/news/";


    public String getLocation() {
        return super.location == null ? DEFAULT_DOCUMENT_PATH : super.location;
    }

    public String getContentType() {
        return super.contentType == null ? DEFAULT_CONTENT_TYPE : super.contentType;
    }



}
