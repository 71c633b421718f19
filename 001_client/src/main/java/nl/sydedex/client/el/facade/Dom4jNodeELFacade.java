/*
 * Lets EL navigate a dom4j node as a map. Reserved keys give the node's XML, its XML with document
 * paths rewritten, or an XPath lookup, and any other key is read according to the node type.
 * Element keys name children or, with a leading @, attributes, optionally prefixed by a namespace
 * prefix resolved through the thread's repository context. Node and list results are wrapped again
 * so lookups chain. Lookups that use the context need one set on the current thread.
 */
package nl.sydedex.client.el.facade;

import java.util.List;

import nl.sydedex.client.el.context.RepositoryContextHolder;
import nl.sydedex.client.el.html.DocumentPathsReplacer;
import nl.sydedex.client.el.html.impl.StringHTMLPart;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * Wrapper code around a Dom4j {@link Node} to make it available as variable in JSP EL expressions.
 */
public class Dom4jNodeELFacade extends AbstractPseudoMap {
    
    private final Node node;
    
    public Dom4jNodeELFacade(Node node) {
        this.node = node;
    }
    
    public Object get(Object key) {
        // The reserved keys are tested before the node type, so they work for every node kind, and
        // a child element named asXML, asHTML or xpath cannot be reached by name.
        if ("asXML".equals(key)) {
            return node.asXML();
        }
        
        if ("asHTML".equals(key)) {
            DocumentPathsReplacer documentPathsReplacer = RepositoryContextHolder.getRepositoryContext().getDocumentPathsReplacer();
            return documentPathsReplacer.replaceDocumentPaths(new StringHTMLPart(node.asXML()));
        }
        if ("xpath".equals(key)) {
            return new AbstractPseudoMap() {
                public Object get(Object xpath) {
                    // An empty result becomes an empty string so EL prints nothing; lists and
                    // nodes are wrapped for further navigation, and strings, numbers or booleans
                    // pass through unchanged.
                    Object xpathResult = node.selectObject(xpath.toString());
                    if (xpathResult == null) {
                        return "";
                    } else if (xpathResult instanceof List) {
                        return new Dom4jNodeListELFacade((List) xpathResult);
                    } else if (xpathResult instanceof Node) {
                        return new Dom4jNodeELFacade((Node) xpathResult);
                    } else {
                        return xpathResult;
                    }
                }
            };
        }
        
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                return getFromElementNode((Element) node, key);
            case Node.ATTRIBUTE_NODE:
                return getFromAttributeNode((Attribute) node, key);
            case Node.DOCUMENT_NODE:
                return getFromDocumentNode((Document) node, key);
            default:
                // Text, comment and other node kinds support only the reserved keys above.
                throw new UnsupportedOperationException("Don't know how to evaluate '" + key + "' on a Dom4j Node of type " + node.getNodeTypeName());
        }
    }
    
    private Object getFromElementNode(Element element, Object key) {
        if ("childrenAsXML".equals(key)) {
            return getElementContentAsXmlString(element);
        }
        if ("childrenAsHTML".equals(key)) {
            DocumentPathsReplacer documentPathsReplacer = RepositoryContextHolder.getRepositoryContext().getDocumentPathsReplacer();
            return documentPathsReplacer.replaceDocumentPaths(new StringHTMLPart(getElementContentAsXmlString(element)));
        }
        
        // Example: x:@lang splits at the first colon into prefix x and localname @lang, naming
        // attribute lang in the namespace bound to x. The @ must follow the prefix, because
        // @x:lang is read as prefix @x and element lang.
        String attributeOrElementName = key.toString();
        int colon = attributeOrElementName.indexOf(':');
        String namespacePrefix, localname;
        if (colon == -1) {
            namespacePrefix = null;
            localname = attributeOrElementName;
        } else {
            namespacePrefix = attributeOrElementName.substring(0, colon);
            localname = attributeOrElementName.substring(colon + 1);
        } 
        
        if (localname.startsWith("@")) {
            String attributeName = localname.substring(1);
            Attribute attribute;            
            if (namespacePrefix == null) {
                attribute = element.attribute(attributeName);
            } else {
                String namespaceUri = RepositoryContextHolder.getRepositoryContext().getNamespaceUriForPrefix(namespacePrefix);
                QName qName = DocumentFactory.getInstance().createQName(attributeName, namespacePrefix, namespaceUri);
                attribute = element.attribute(qName);
            }
            // A missing attribute yields null, not an empty string.
            return attribute == null ? null : attribute.getText();
        }
        
        List elementList;
        
        if (namespacePrefix == null) {
            elementList = element.elements(localname);
        } else {
            String namespaceUri = RepositoryContextHolder.getRepositoryContext().getNamespaceUriForPrefix(namespacePrefix);
            QName qName = DocumentFactory.getInstance().createQName(localname, namespacePrefix, namespaceUri);
            elementList = element.elements(qName);
        }
        
        // Always a list facade, even for zero or one match; with no match it prints as an empty
        // string.
        return new Dom4jNodeListELFacade(elementList);
    }
    
    private Object getFromDocumentNode(Document document, Object key) {
        Element rootElement = document.getRootElement();
        // Any other key must match the root element's name or prefixed QName; otherwise the method
        // throws below.
        if ("root".equals(key) || "rootElement".equals(key)) {
            return new Dom4jNodeELFacade(rootElement);
        } else {
            String elementName = key.toString();
            int colon = elementName.indexOf(':');
            if (colon == -1) {
                if (elementName.equals(rootElement.getName())) {
                    return new Dom4jNodeELFacade(rootElement);
                }
            } else {
                String namespacePrefix = elementName.substring(0, colon);
                String localname = elementName.substring(colon + 1);
                String namespaceUri = RepositoryContextHolder.getRepositoryContext().getNamespaceUriForPrefix(namespacePrefix);
                QName qName = DocumentFactory.getInstance().createQName(localname, namespacePrefix, namespaceUri);
                if (qName.equals(rootElement.getQName())) {
                    return new Dom4jNodeELFacade(rootElement);
                }
            }
        }
        throw new UnsupportedOperationException("Don't know how to evaluate '" + key + "' on a Dom4j Document");
    }
    
    private Object getFromAttributeNode(Attribute attribute, Object key) {
        if ("value".equals(key)) {
            return attribute.getValue();
        }
        throw new UnsupportedOperationException("Don't know how to evaluate '" + key + "' on a Dom4j Attribute");
    }
    
    private static String getElementContentAsXmlString(Element element) {
        // Concatenates the XML of each child node without the element's own tags: for
        // <p>a<b>c</b></p> this gives a<b>c</b>.
        StringBuffer sb = new StringBuffer();
        final int len = element.nodeCount();
        for (int i = 0; i < len; i++) {
            sb.append(element.node(i).asXML());
        }
        return sb.toString();
    }

    public String toString() {
        // getStringValue joins the text of all descendants, so printing an element shows its text
        // without markup.
        return node.getStringValue();
    }

}
