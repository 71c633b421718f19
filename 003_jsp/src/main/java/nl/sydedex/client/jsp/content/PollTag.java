/*
 * Renders a poll on a JSP page and records a vote when the page is posted back from that poll's
 * own form. doTag derives the poll name from the location folder and queries the repository under
 * that folder for the question and answer documents. It then fills the question and answers fields
 * from the result. A matching submission raises the stored count of the chosen answer, raises the
 * in-memory count to match, and sets a cookie named after the poll. The results list is shown when
 * that cookie is present or was just set; otherwise the voting form is printed.
 */
package nl.sydedex.client.jsp.content;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import nl.sydedex.client.api.ClientException;
import nl.sydedex.client.api.content.DocumentPath;
import nl.sydedex.client.api.content.Property;
import nl.sydedex.client.dasl.Query;
import nl.sydedex.client.dasl.QueryCompoundExpression;
import nl.sydedex.client.dasl.QueryException;
import nl.sydedex.client.dasl.QueryExpression;
import nl.sydedex.client.dasl.QueryProperty;
import nl.sydedex.client.dasl.QueryScope;
import nl.sydedex.client.el.apiextension.ExtendedDocument;
import nl.sydedex.client.el.apiextension.ExtendedDocumentCollection;
import nl.sydedex.client.el.context.RepositoryBean;
import nl.sydedex.client.el.context.RepositoryContext;
import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.jsp.base.SimpleHippoTagSupport;
import nl.sydedex.client.jsp.content.bean.RepositoryContentBean;

/**
 * Examines request for poll vote and in that case updates counters. 
 * If already voted, show results; otherwise show form to vote.
 */
public class PollTag extends SimpleHippoTagSupport {

	/**
	 * Values of the h:type property that tell question documents from answer documents;
	 * createQuery filters on both and setPollItems sorts results by them.
	 */
	private static final String QUESTION_QUERY_TYPE = "pollQuestion";
	private static final String ANSWER_QUERY_TYPE = "pollAnswer";
	/**
	 * Cookie.setMaxAge takes seconds, so this is 2,592,000.
	 */
	private static final int COOKIE_MAX_AGE = 60 * 60 * 24 * 30; // thirty days
	
	/**
	 * Folder of the poll as set by the tag attribute; read through getLocation, which adds a
	 * trailing slash when it is missing.
	 */
	private String location;
	private String pollName;
	/**
	 * Filled by setPollItems on each doTag; question holds the last question document found,
	 * answers every answer document in result order.
	 */
	private QuestionBean question;
	private List answers;
	
	public PollTag() {
	}
	
	public void doTag() throws JspException, IOException {
		// Must run first: the cookie name, the pollname check against the request and the hidden
		// form field all use pollName.
		setPollName();
		
		PageContext pageContext = (PageContext)getJspContext();
		
		// create query to gather poll data
        Query query = createQuery();
        
        // execute the query
        ExtendedDocumentCollection collection = executeQuery(query, getLocation());
        
        // construct the question and answer objects
        setPollItems(collection);

        // check if the poll has been voted and save
        HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
        // Needed because a cookie added to the response is not among this request's cookies, so
        // hasVoted alone would still report false right after voting.
        boolean cookieset = false;
		if( req.getParameter("send") != null && pollName.equals(req.getParameter("pollname")) ) {
			
			// dit is een POST request en het stemformulier was het juiste
			String answername = req.getParameter("vote");
			// A vote value that names no answer of this poll is ignored, and the request falls
			// through to showing the form or the results.
			if( answername != null && isPollAnswer(answername) ) {
				
				// increase the poll
				increasePoll(answername);
				// The repository count was raised above; this mirrors it on the bean from the
				// query result, so the results below include the new vote without another query.
				for (int i = 0; i < answers.size(); i++) {
					AnswerBean ab = (AnswerBean) answers.get(i);
					if (answername.equals(ab.getDocumentName())) {
						ab.increaseCountValue();
					}
				}

				// set the cookie that the user did (or pretended to) vote
				setPollCookie();
				
				// display the result page directly below
				cookieset = true;
			}

		}

		// voted: display results; not yet voted: display form as html
		if ( cookieset || hasVoted() ) {
			hasVotedHTML();
		} else {
			notVotedHTML();
		}
	}
    
    /**
     * The poll name is the last folder of the location. getLocation always ends in a slash, so
     * that slash is cut first: "/content/polls/colour/" becomes "/content/polls/colour" and then
     * "colour". With no earlier slash, lastIndexOf gives -1 and the whole string is kept.
     */
    public void setPollName() {
        String pn = getLocation();
		
		int last = pn.lastIndexOf("/");
		if (last == pn.length() - 1) {
        	pn = pn.substring(0, pn.length() - 1);
        }
		last = pn.lastIndexOf("/");
		pn = pn.substring(last + 1);
		
		pollName = pn;
    }
    
    public String getLocation() {
    	// Adds a missing trailing slash so callers can append a document name directly, as
    	// increasePoll does.
    	return location.endsWith("/") ? location : (location + "/");
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
    private void setPollCookie() {
        PageContext pageContext = (PageContext)getJspContext();
        HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		// Named poll_ plus the poll name, the same name hasVoted looks for, so each poll is
		// tracked apart.
		Cookie cookie = new Cookie("poll_" + pollName, pollName);
		cookie.setMaxAge(COOKIE_MAX_AGE);
		response.addCookie(cookie);
    }
    
    private boolean hasVoted() {
        PageContext pageContext = (PageContext)getJspContext();

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		Cookie[] cookies = request.getCookies();
		String cookieName = "poll_" + pollName;
		// Any cookie with that name counts as a vote; its value is not compared.
		String value = getCookieValue(cookies, cookieName);
		return (value != null);
    }
    
    private void setPollItems(ExtendedDocumentCollection collection)
			throws JspException {
		List drs = collection.getDocuments();

		// A fresh list on each call; document types other than the two poll types are skipped, and
		// if several question documents match, the last one is kept.
		answers = new ArrayList();
		for (int i = 0; drs != null && i < drs.size(); i++) {
			ExtendedDocument dr = (ExtendedDocument) drs.get(i);

			if (dr.getMetadata().getType().equals(QUESTION_QUERY_TYPE)) {
				// its a question 
				question = new QuestionBean(dr);
			} else if (dr.getMetadata().getType().equals(ANSWER_QUERY_TYPE)) {
				// its an answer
				answers.add(new AnswerBean(dr));
			}
		}
    }
    
	/**
	 * Linear match of the submitted name against each answer's document name; false when answers
	 * is null or empty.
	 */
	private boolean isPollAnswer(String answerName) {
		for (int i = 0; answers != null && i < answers.size(); i++) {
			AnswerBean ab = (AnswerBean) answers.get(i);
			if (answerName.equals(ab.getDocumentName())) {
				return true;
			}
		}
		return false;
	}

	private void increasePoll(String pollAnswerName) throws JspException {
		int voteCount = 0;
		
		// For example, location "/polls/colour/" and answer "blue" give "/polls/colour/blue.xml",
		// resolved below against the repository base path.
		String docPathName = getLocation() + pollAnswerName + ".xml";
		
		// get the repository context for this poll
		RepositoryContext ctx = RepositoryContextHolder.getRepositoryContext();
		RepositoryBean rb = ctx.getRepositoryBean();
		
		// create relative document path for this poll answer
		DocumentPath pollPath = rb.getBasePath().createRelativePath(docPathName);
		
		// one vote at a time, so no vote is lost between reading and writing the count
		synchronized (PollTag.class) {
			// fetch vote count
			try {
				// Any failure here, from the fetch or from parseInt on a missing or non-numeric
				// value, becomes a JspException before anything is written.
				voteCount = Integer.parseInt(rb.fetchProperty(pollPath, "count"));
			} catch (Exception e) {
				throw new JspException("The poll value could not be read " + e.getMessage());
			}
			
			voteCount++;
			// Written in the same namespace the query reads h:count from, so the next query
			// returns the new value.
			Property p = new Property(null, "http://sydedex.nl/cms/1.0", "count", Integer.toString(voteCount));
			Property[] props = new Property[] {p};
			
			try {
				rb.setDocumentProperties(pollPath, props);
			} catch (ClientException e) {
				throw new JspException("The poll value could not be updated " + e.getMessage());
			}
		}
		
	}

    /**
     * Builds a DASL search over the whole subtree (depth infinity) for non-collection documents
     * whose h:type is pollQuestion or pollAnswer, asking for h:type and h:count of each. The scope
     * carries no path; doTag passes the location along with the query.
     */
    private Query createQuery() throws JspException {
        // construct a dasl query that will return all pollQuestion and pollAnswer's nested within the poll directory
        Query query = new Query();
        query.addNameSpace("h", "http://sydedex.nl/cms/1.0");
        query.addProperty("h", "type");
        query.addProperty("h", "count");
        
        query.addScope(new QueryScope(null, "infinity"));
        
        try {
            
        	QueryCompoundExpression and = (QueryCompoundExpression) QueryExpression.getQueryExpression(QueryExpression.AND_EXPRESSION);
            
        	QueryExpression typedocsExpression = QueryExpression.getQueryExpression(QueryExpression.NOT_IS_COLLECTION_EXPRESSION, null, null);
        	and.addExpression(typedocsExpression);
        	
            QueryCompoundExpression queryCompoundExpr = (QueryCompoundExpression) QueryExpression.getQueryExpression(QueryExpression.OR_EXPRESSION);
            
            // filter on type
            QueryExpression expr1 = QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION, new QueryProperty("h", "type"), QUESTION_QUERY_TYPE);
            QueryExpression expr2 = QueryExpression.getQueryExpression(QueryExpression.EQ_EXPRESSION, new QueryProperty("h", "type"), ANSWER_QUERY_TYPE);
            queryCompoundExpr.addExpression(expr1);
            queryCompoundExpr.addExpression(expr2);
            
            and.addExpression(queryCompoundExpr);
            
            query.addExpression(and);
        } catch (QueryException e) {
            // On a build failure the partial expression is cleared before the error is rethrown as
            // a JspException.
            query.clearExpressions();
            throw new JspException(e);
        }
		
		return query;
	}
    
    protected class QuestionBean extends RepositoryContentBean {
    	
    	public QuestionBean(ExtendedDocument dr) {
    		super(dr);
    	}
    	
    	public String getQuestion() {
    		return getHTMLPart("question");
    	}
    }    

    protected class AnswerBean extends RepositoryContentBean {
    	
    	/**
    	 * Holds the count after a vote in this request; while null, the count from the query
    	 * result is shown.
    	 */
    	private String updatedCount = null;
    	
    	public AnswerBean(ExtendedDocument dr) {
    		super(dr);
    	}

    	public String getAnswer() {
    		return getHTMLPart("answer");
    	}
    	
    	public String getCount() {
    		if (updatedCount == null) {
    			return getProperty("count");
    		}
    		return updatedCount;
    	}
    	
    	/**
    	 * Always starts from the fetched count, not updatedCount, so calling it twice still gives
    	 * that count plus one. Throws NumberFormatException if the count is missing or not a
    	 * number.
    	 */
    	public void increaseCountValue() {
    		int value = Integer.parseInt(getProperty("count"));
    		value++;
    		
    		updatedCount = Integer.toString(value);
    	}
    	
    }    
    
    /**
     * Radio values are answer document names, which doTag reads back from the vote parameter. The
     * submit name send and the hidden pollname field are what doTag tests to treat a post as a
     * vote for this poll. The empty action posts back to the same page.
     */
    protected void notVotedHTML() throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("<form id=\"vote\" class=\"\" action=\"\" method=\"post\">\n");
		sb.append("<span class=\"poll_title\">").append(getQuestionBean().getQuestion()).append("</span>\n");
		sb.append("<br>\n");
		for (int i = 0; i < getAnswerBeans().size(); i++) {
			AnswerBean ab = (AnswerBean) answers.get(i);
			sb.append("<input id=\"vote").append(i).append("\" type=\"radio\" value=\"").append(ab.getDocumentName()).append("\" name=\"vote\"/>").append(ab.getAnswer()).append("\n");
			sb.append("<br/>\n");
		}
		sb.append("<input id=\"send\" class=\"poll_submit\" type=\"submit\" name=\"send\" value=\"vote\"/>\n");
		sb.append("<input type=hidden name=\"pollname\" value=\"").append(getPollName()).append("\"/>\n");
		sb.append("</form>");
		
		PageContext pageContext = (PageContext)getJspContext();
		pageContext.getOut().append(sb);
    }

    protected void hasVotedHTML() throws IOException {
    		StringBuffer sb = new StringBuffer();
    		int total = 0;
    		for (int i = 0; i < answers.size(); i++) {
    			AnswerBean ab = (AnswerBean) answers.get(i);
    			// Sum of all counts, the base for each percentage; parseInt fails on a missing
    			// count.
    			total = total + Integer.parseInt(ab.getCount());
    		}
		
    		sb.append("<div class=\"poll_voted\">");
    		sb.append("<span class=\"poll_title\">").append(question.getQuestion()).append("</span>");
    		sb.append("<br>");
    		sb.append("<br>");
    		
    		sb.append("<ul class=\"poll_answer\">");
    		for (int i = 0; i < answers.size(); i++) {
    			AnswerBean ab = (AnswerBean) answers.get(i);
    			// Truncated, not rounded: counts 1 and 2 give 33 and 66. With no votes at all,
    			// 0f/0 is NaN and the int cast yields 0, so each bar is 0% wide and only its 1px
    			// min-width shows.
    			int percentage = (int) (Float.parseFloat(ab.getCount()) / total * 100.0f);
			
    			sb.append("<li>");
    			sb.append(ab.getAnswer()).append(": ").append(ab.getCount()).append(
    					(Integer.parseInt(ab.getCount()) == 1)? " vote" : " votes");
			
    			sb.append("<div class=\"poll_bgr\" style=\"width: ");
    			sb.append(percentage).append("%; min-width: 1px;\">&nbsp;</div>");
			
    			sb.append("</li>");
    		}
    		sb.append("</ul>");
		
    		sb.append("</div>");
		
    		PageContext pageContext = (PageContext)getJspContext();
			pageContext.getOut().append(sb);
    }    
    
    /**
     * Returns the value of the first cookie with that name. Returns null when none matches, or
     * when the request has no cookies and getCookies gives null.
     */
    private static String getCookieValue(Cookie[] cookies, String cookieName) {
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			Cookie cookie = cookies[i];
			if (cookieName.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}

		return null;
	}
   
    protected QuestionBean getQuestionBean() {
    	return question;
    }
    
    protected List getAnswerBeans() {
    	return answers;
    }

    protected String getPollName() {
    	return pollName;
    }
}
