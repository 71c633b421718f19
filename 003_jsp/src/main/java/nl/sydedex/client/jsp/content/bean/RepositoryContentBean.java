package nl.sydedex.client.jsp.content.bean;

import java.io.Serializable;

import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.HTMLPart;
import nl.sydedex.client.el.html.HTMLPartExtractor;

/**
 * This class is the base class for document beans such as
 * {@link DocumentBean}.
 * It offers methods to represent a repository content. 
 */
public class RepositoryContentBean implements Serializable {
		
	private static final long serialVersionUID = 1L;
	
	/**
	 * The default namespace.
	 */
	private static final String DEFAULT_NAMESPACE = "http://sydedex.nl/cms/1.0";
		
	/**
	 * The {@link nl.sydedex.client.el.context.RepositoryContext}.
	 */
	private RepositoryContext context;

	/**
	 * The wrapped {@link ExtendedDocument}.
	 */
	private ExtendedDocument document;

	
	/**
	 * Constructor.
	 * Creates a new <code>RepositoryContentBean</code> object for the given
	 * {@link ExtendedDocument} and {@link RepositoryContext}.
	 * 
	 * @param context The <code>RepositoryContext</code>.
	 * @param document The wrapped <code>ExtendedDocument</code>.
	 */
	public RepositoryContentBean(RepositoryContext context, ExtendedDocument document) {
		this.context = context;
		this.document = document;
	}
	
	/**
	 * Constructor.
	 * Creates a new <code>RepositoryContentBean</code> object for the given
	 * {@link ExtendedDocument}.
	 * The {@link RepositoryContext} is retrieved from the {@link nl.sydedex.client.el.context.RepositoryContextHolder}.
	 * 
	 * @param document The wrapped <code>ExtendedDocument</code>.
	 */
	public RepositoryContentBean(ExtendedDocument document) {
		// The holder is read once here, so this bean keeps the context that was current when it
		// was constructed.
		this(RepositoryContextHolder.getRepositoryContext(), document);
	}
	
	/**
	 * Returns the specified repository content part with its document paths replaced.
	 * @param name The repository content part name.
	 * @return String The wrapped document part.
	 */
	protected String getContentPart(String name) {
		// Unlike getHTMLPart, this uses the context stored at construction.
		HTMLPartExtractor partExtractor = context.getHTMLPartExtractor();
		DocumentPathsReplacer pathsReplacer = context.getDocumentPathsReplacer();
		HTMLPart htmlPart = partExtractor.extractHTMLPart(this.document, name,  context.getRepositoryContentCharacterEncoding());
		// Paths are replaced in the part produced by the extraction step, so extraction has to
		// come first.
		htmlPart = pathsReplacer.replaceDocumentPaths(htmlPart);
		return htmlPart.toString();
	}

	/**
	 * Get the specified repository content part as HTML, using the
	 * current repository context.
	 * @param name The repository content part name.
	 * @return The html part.
	 */
	protected String getHTMLPart(String name) {
		// The context is looked up on every call rather than taken from the field, so the result
		// follows whichever context the holder has at call time.
		return RepositoryContextHolder.getRepositoryContext().getContentPartAsHTML(this.document, name);
	}

	/**
	 * Returns external URL of the document
	 * @return the external url
	 */
	public String getExternalUrl() {
		return document.getExtendedPath().getExternalURL();
	}
	
	/**
	 * Returns specified property from the default namespace.
	 * @return the property
	 */
	protected String getProperty(String name) {
		return this.document.getMetadata().getPropertyValue(name, DEFAULT_NAMESPACE);
	}

	/**
	 * Returns the repository content document.
	 * @return the document
	 */
	public ExtendedDocument getDocument() {
		return this.document;
	}
	
	/**
	 * Returns the repository document name without its extension.
	 * @return the document name
	 */
	public String getDocumentName() {
		// For example, the relative path "news/item.xml" gives start 4 and end 9, so the name is
		// "item".
		String path = document.getPath().getRelativePath();
		int end = path.lastIndexOf(".");
		// Without a slash, start is -1, so the name begins at index 0.
		int start = path.lastIndexOf("/");
		// Without a dot after the last slash, the name runs to the end.
		if (end <= start) {
			end = path.length();
		}
		return path.substring(start+1, end);
	}

}
