package com.pelnovia.smyy.utils;

import java.util.Vector;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM helpers for the XAdES code */
public class XMLFabrikasi {

    /**
     * First child element whose node name (e.g. "xades:CertRefs") or, for an unprefixed name,
     * local name equals the given name; null if there is none.
     */
    public static Element getChildByName(Element parent, String name) {
        Vector children = getChildrenByName(parent, name);
        return children.isEmpty() ? null : (Element) children.get(0);
    }

    /** all such child elements in document order; empty if there are none */
    public static Vector getChildrenByName(Element parent, String name) {
        Vector children = new Vector();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (n.getNodeName().equals(name) || name.equals(n.getLocalName())))
                children.add(n);
        return children;
    }

    /** the child named name1, else the one named name2 */
    public static Element getChildByNameAlternatives(Element parent, String name1, String name2) {
        Element child = getChildByName(parent, name1);
        return child != null ? child : getChildByName(parent, name2);
    }

    /**
     * Prefix with its ':' (or "") of the first element (nsUri, localName), else the prefix the
     * root element binds to nsUri. The XAdES 1.4.1 elements are written as "xades141:" when the
     * document has none yet.
     */
    public static String getPrefix(Document doc, String nsUri, String localName) {
        NodeList nl = doc.getElementsByTagNameNS(nsUri, localName);
        // An element already in the document decides the prefix, so new elements match the ones
        // that exist.
        String prefix = nl.getLength() > 0 ? nl.item(0).getPrefix()
                : doc.getDocumentElement().lookupPrefix(nsUri);
        // An existing prefix "xades" is returned as "xades:", and an empty one as "".
        if (prefix != null)
            return prefix.isEmpty() ? "" : prefix + ":";
        // Reached only when no such element exists and the root binds no prefix to nsUri.
        if (nl.getLength() == 0 && nsUri.equals("http://uri.etsi.org/01903/v1.4.1#"))
            return "xades141:";
        return "";
    }

    /** canonical form of the subtree with the given c14n algorithm; null on error */
    public static byte[] canonicalizeSubtree(Node node, String c14nAlgorithm) {
        try {
            // Santuario must be initialised before Canonicalizer.getInstance can find an
            // algorithm. Repeat calls return at once.
            org.apache.xml.security.Init.init();
            return Canonicalizer.getInstance(c14nAlgorithm).canonicalizeSubtree(node);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /** the element (root or below) whose Id, ID or id attribute equals id; null if none */
    public static Element getElementById(Element root, String id) {
        NodeList nl = root.getElementsByTagName("*");
        // Starting at -1 tests the root first. getElementsByTagName("*") yields only descendants,
        // in document order.
        for (int i = -1; i < nl.getLength(); i++) {
            Element e = i < 0 ? root : (Element) nl.item(i);
            if (id.equals(e.getAttribute("Id")) || id.equals(e.getAttribute("ID")) || id.equals(e.getAttribute("id")))
                return e;
        }
        return null;
    }
}
