package nl.sydedex.client.dasl;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an expression that combines a set of expressions using an operator, 
 * e.g. and, or.
 *
 */
public class QueryCompoundExpression extends QueryExpression {

    /*
     * The expressions in this query
     */
    List<QueryExpression> queryExpressions;
    
    /**
     * Constructor
     * @param type
     * @param expressions
     */
    protected QueryCompoundExpression(int type, List<QueryExpression> expressions) {
        // Keeps the given list itself, so later changes the caller makes to it show up in this
        // expression.
        super();
        setExpressionType(type);
        this.queryExpressions = expressions;
    }
    
    /**
     * Builds a fresh mutable list around one operand, so more operands can still be added later.
     */
    protected QueryCompoundExpression(int type, QueryExpression expression) {
        List<QueryExpression> queryExpressions = new ArrayList<QueryExpression>();
        queryExpressions.add(expression);        
        setExpressionType(type);
        this.queryExpressions = queryExpressions;
    }    
    
    /**
     * Starts with no operands. The type is only checked in QueryExpression's factory methods, not
     * here.
     */
    public QueryCompoundExpression(int type) {
        this(type, new ArrayList<QueryExpression>());
    }    
    
    public void addExpression(QueryExpression expression) {
        queryExpressions.add(expression);
    }

    public List<QueryExpression> getQueryExpressions() {
        return queryExpressions;
    }
}
