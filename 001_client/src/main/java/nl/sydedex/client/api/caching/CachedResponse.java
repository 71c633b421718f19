/*
 * Pairs one cached response object with the validity objects it depends on. Both are fixed at
 * construction, and the getter hands out the same array it was given. Being Serializable lets it
 * be stored as a cache value.
 */
package nl.sydedex.client.api.caching;

import java.io.Serializable;

/**
 * A cached response together with the validities it depends on.
 */
public class CachedResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object response;
    private final SourceValidity[] validityObjects;

    public CachedResponse(Object response, SourceValidity[] validityObjects) {
        this.response = response;
        this.validityObjects = validityObjects;
    }

    public Object getResponse() {
        return response;
    }

    public SourceValidity[] getValidityObjects() {
        return validityObjects;
    }
}
