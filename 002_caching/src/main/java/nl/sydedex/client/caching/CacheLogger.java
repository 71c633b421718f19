/*
 * Holds one SLF4J logger, which EventRegistry uses for debug output.
 */
package nl.sydedex.client.caching;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheLogger {

	public static Logger log = LoggerFactory.getLogger("nl.sydedex.client.caching");

	
}
