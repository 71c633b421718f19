/*
 * Replaces each ${key} placeholder in the template with the map's value for that key, making one
 * full-string pass per key.
 */
package nl.sydedex.client.webdav.utils;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Example ${token} will be substituted by (map.get("token"))
 *
 */
public class Interpolation {
    
    private static final String SYMBOLIC_VALUE_MARKER_START = "${";
    private static final String SYMBOLIC_VALUE_MARKER_END = "}";    
    
    /**
     * If the map or the template is null or empty, the template is returned unchanged, including a
     * null template.
     */
    public static String interpolate(String templateString, Map valuesMap) {
        if (valuesMap == null || valuesMap.isEmpty()) {
            return templateString;
        }
        if (templateString == null || templateString.length() < 1) {
            return templateString;
        }
        String result = templateString;
        // Keys are processed in the map's iteration order, and placeholders with no matching key
        // stay as written. For example, "Hi ${name}" with name mapped to "Bob" gives "Hi Bob". A
        // key or value that is not a String throws ClassCastException.
        for (Iterator keys = valuesMap.keySet().iterator(); keys.hasNext(); ) {
            String key = (String) keys.next();
            String valueToBeSubstituted = SYMBOLIC_VALUE_MARKER_START + key + SYMBOLIC_VALUE_MARKER_END;
            // A null value becomes "", so "${a}" with a mapped to null yields an empty string.
            String substitutionValue = StringUtils.defaultString((String) valuesMap.get(key));
            result = StringUtils.replace(result, valueToBeSubstituted, substitutionValue);
        }
        return result;
    }
}
