package nl.sydedex.client.dasl;

/**
 * QueryWhere handles the where part of the query. The where operator can be 
 * used to perform various comparing operations.
 * 
 */
public class QueryWhere {
    // TODO: add comparing etc.
}
