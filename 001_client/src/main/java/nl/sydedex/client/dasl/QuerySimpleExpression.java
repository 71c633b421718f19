package nl.sydedex.client.dasl;

/**
 * This is a simple expression where a property is compared to a literal.
 * 
 * 
 */
public class QuerySimpleExpression extends QueryExpression {
    
    private QueryProperty property;
    private String literal;
    
    /**
     * Constructor
     * @param type
     * @param property
     * @param literal
     */
    protected QuerySimpleExpression(int type, QueryProperty property, String literal) {
        // The type is not checked here. QueryExpression.getQueryExpression refuses the compound
        // types 1 to 3 before calling this constructor.
        super();
        setExpressionType(type);
        this.property = property;
        this.literal = literal;
    }  

    /**
     * Get the property of this expression.
     * @return The property of this expression.
     */
    public QueryProperty getProperty() {
        return property;
    }
    
    /**
     * Get the literal of this expression.
     * @return The literal of this expression
     */
    public String getLiteral() {
        return literal;
    }
}
