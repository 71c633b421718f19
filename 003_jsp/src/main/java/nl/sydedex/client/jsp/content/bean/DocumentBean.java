package nl.sydedex.client.jsp.content.bean;

import java.io.Serializable;

import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.context.RepositoryContext;

/**
 * This class is a wrapper for a {@link ExtendedDocument}.
 */
public class DocumentBean extends RepositoryContentBean implements Serializable  {

	private static final long serialVersionUID = 1000L;

	/**
	 * These names select the content parts that the getters below return as HTML.
	 */
	private static final String TITLE_NAME  = "title";
	private static final String BODY_NAME = "body";
	private static final String DATE_NAME = "date";
	private static final String INTRODUCTION_NAME = "introduction";
	
	/**
	 * The given context is kept by the base class, but the getters below ignore it. They read
	 * parts through whichever context RepositoryContextHolder holds when they are called.
	 */
	public DocumentBean(RepositoryContext context, ExtendedDocument document) {
			super(context, document);
	}

	/**
	 * Get the title from the document.
	 * @return The title.
	 */
	public String getTitle() {
		return getHTMLPart(TITLE_NAME);
	}
	
	/**
	 * Get the body from the document.
	 * @return The body.
	 */
	public String getBody() {
		return getHTMLPart(BODY_NAME);
	}
	
	/**
	 * Get the date from the document.
	 * @return The date.
	 */
	public String getDate() {
		return getHTMLPart(DATE_NAME);
	}

	/**
	 * Get the introduction from the document.
	 * @return The introduction.
	 */
	public String getIntroduction() {
		return getHTMLPart(INTRODUCTION_NAME);
	}


}
