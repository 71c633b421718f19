package nl.sydedex.client.el.facade;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A {@link Map} that only answers {@link #get(Object)}, so EL can hand an argument to a method:
 * <code>document.HTMLPart['title']</code>. Subclasses implement get; the map has no entries to list,
 * and every other operation is unsupported.
 */
public abstract class AbstractPseudoMap implements Map {

    public abstract Object get(Object key);

    /**
     * Always false, so EL's <code>empty</code> on a facade does not fail.
     */
    public boolean isEmpty() {
        return false;
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public boolean containsKey(Object key) {
        throw new UnsupportedOperationException();
    }

    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    public Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public Set keySet() {
        throw new UnsupportedOperationException();
    }

    public Collection values() {
        throw new UnsupportedOperationException();
    }

    public Set entrySet() {
        throw new UnsupportedOperationException();
    }
}
