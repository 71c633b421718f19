package nl.sydedex.client.el.facade;

import java.util.List;

import org.dom4j.Node;

/**
 * Wrapper code around a list of Dom4j nodes to make it available as variable in JSP EL expressions.
 */
public class Dom4jNodeListELFacade extends AbstractPseudoMap {
    
    private final List nodeList;
    
    public Dom4jNodeListELFacade(List nodeList) {
        this.nodeList = nodeList;
    }
    
    public Object get(Object key) {
        // Numeric keys index the list; an out-of-range index throws from List.get.
        if (key instanceof Number) {
            int index = ((Number) key).intValue();
            return getNodeELFacadeByIndex(index);
        }
        
        // if the key is not a number, assume it's a property and return the first element in the list
        if (nodeList.size() > 0) {
            // Other keys act on the first node, so "list.title" works like "list[0].title".
            return getNodeELFacadeByIndex(0).get(key);
        }
        
        // An empty list yields an empty string for any non-numeric key.
        return "";
    }
    
    private Dom4jNodeELFacade getNodeELFacadeByIndex(int i) {
        return new Dom4jNodeELFacade((Node) nodeList.get(i));
    }
    
    public String toString() {
        if (nodeList.size() > 0) {
            return getNodeELFacadeByIndex(0).toString();
        }
        return "";
    }

}
