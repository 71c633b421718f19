package nl.sydedex.client.dasl;

/**
 * This class represents an expression within a query.
 * 
 */
public abstract class QueryExpression extends QueryElement {

    /**
     * Constants to distinguish between different type of expressions.
     */
    public static final int OR_EXPRESSION                 = 1;
    public static final int AND_EXPRESSION                = 2;
    public static final int NOT_EXPRESSION                = 3;

    /**
     * Every type outside 1 to 3 counts as simple, including numbers not listed here.
     */
    public static final int EQ_EXPRESSION                 = 4;
    public static final int GT_EXPRESSION                 = 5;
    public static final int GTE_EXPRESSION                = 6;
    public static final int LT_EXPRESSION                 = 7;
    public static final int LIKE_EXPRESSION               = 8;
    public static final int NOT_EQ_EXPRESSION             = 9;
    public static final int NOT_GT_EXPRESSION             = 10;
    public static final int NOT_GTE_EXPRESSION            = 11;
    public static final int NOT_LT_EXPRESSION             = 12;
    public static final int NOT_LIKE_EXPRESSION           = 13;
    public static final int IS_DEFINED_EXPRESSION         = 14;
    public static final int IS_COLLECTION_EXPRESSION      = 15;
    public static final int NOT_IS_DEFINED_EXPRESSION     = 16;
    public static final int NOT_IS_COLLECTION_EXPRESSION  = 17;

    public static final int CONTAINS_EXPRESSION                      = 18;
    public static final int STRICT_PROPERTY_CONTAINS_EXPRESSION      = 19;
    public static final int NOT_STRICT_PROPERTY_CONTAINS_EXPRESSION  = 20;
    public static final int PROPERTY_CONTAINS_EXPRESSION             = 21;
    public static final int NOT_PROPERTY_CONTAINS_EXPRESSION         = 22;
    
    public static final int PROPCONTAINS_EXPRESSION                  = 23;
    public static final int NOT_PROPCONTAINS_EXPRESSION              = 24;

    public static final int PROPSEARCH_EXPRESSION                    = 25;

    /**
     * Both defaults are 0, which isCompoundExpression treats as simple. A new expression is
     * therefore simple until a type is set.
     */
    public static final int SIMPLE_TYPE_EXPRESSION        = 0;
    public static final int MERGE_TYPE_EXPRESSION         = 0;
    
    /**
     * The type of expression this object represents.
     */
    private int expressionType = SIMPLE_TYPE_EXPRESSION;

    /** 
     * Returns <code>true</code> if this is a compound expression.
     * @return True if this is a compound expression.
     */
    public boolean isCompoundExpression() {
        return isCompoundExpression(expressionType);
    }
    
    /**
     * Returns <code>true</code> if the type of expression is a compound
     * expression.
     * @param type The type of expression
     * @return True if the expression is a compound expression
     */
    private static boolean isCompoundExpression(int type) {
        // This is the only rule separating compound from simple types. The factories below rely on
        // it, so a new operator type must be added here.
        return (type == OR_EXPRESSION ||
                type == AND_EXPRESSION ||
                type == NOT_EXPRESSION);
    }
    
    /**
     * Set the type of the expression.
     * @param type Expression type
     */
    public void setExpressionType(int type) {
        // No range check. Setting 1 to 3 on a QuerySimpleExpression makes isCompoundExpression()
        // return true for it.
        this.expressionType = type;
    }
    
    /**
     * Get the expression type.
     * @return expression type
     */
    public int getExpressionType() {
        return this.expressionType;
    }

    /**
     * This factory method constructs a QueryExpression of a certain
     * type. The type must be that of a MERGED expression, where
     * one or more other expressions are merged using an and, or, etc operator.
     * @param type The type of query expression to construct.
     * @return A QueryExpression
     * @throws QueryException Whenever the QueryExpression cannot be
     * constructed according to the parameters.
     */
    public static QueryExpression getQueryExpression(int type) throws QueryException {
        // Only OR, AND and NOT pass; any other type, comparisons included, raises QueryException.
        if (isCompoundExpression(type)) {
            return new QueryCompoundExpression(type);
        } else {
            throw new QueryException("QueryType mismatch: " + type + " while a merge expression is expected.");
        }
    }
    
    /**
     * This factory method constructs a QueryExpression of a certain
     * type. The type must be that of a SIMPLE expression types, where a
     * property is compared to a literal using a comparison operator.
     * @param type The type of query expression to construct.
     * @param property The lhs of the expression
     * @param literal The rhs of the expression
     * @return A QueryExpression
     * @throws QueryException Whenever the QueryExpression cannot be
     * constructed according to the parameters.
     */
    public static QueryExpression getQueryExpression(int type, QueryProperty property, String literal) 
        throws QueryException {
        // Rejects only the three operator types. Unknown numbers such as 0 or 99 are accepted and
        // stored unchanged.
        if (isCompoundExpression(type)) {
            throw new QueryException("QueryType mismatch: " + type + " while a simple expression is expected.");
        } else {
            return new QuerySimpleExpression(type, property, literal);
        }
    }
    
    /**
     * This factory method constructs a QueryExpression of a certain
     * type. The type must be that of a MERGED expression, where
     * one or more other expressions are merged using an and, or, etc operator.
     * @param type The type of query expression to construct.
     * @return A QueryExpression
     * @throws QueryException Whenever the QueryExpression cannot be
     * constructed according to the parameters.
     */
    public static QueryExpression getQueryExpression(int type, QueryExpression expression) throws QueryException {
        if (isCompoundExpression(type)) {
            // Wraps one existing expression, e.g. NOT around an EQ expression. More operands can
            // be added to the result later through addExpression.
            return new QueryCompoundExpression(type, expression);
        } else {
            throw new QueryException("QueryType mismatch: " + type + " while a merge expression is expected.");
        }
    }
}
