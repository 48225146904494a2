// Stand-in for the framework's JexSystemConfig: attributes of <jex home>/jex.xml.
package jex.sys;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class JexSystemConfig {

    /**
     * The attribute attr of the element at path below the root of jex.xml; null when the file, the element
     * or the attribute is missing.
     */
    public static String get(String path, String attr) {
        File file = new File(JexSystem.getJexHome(), "jex.xml");
        if (!file.exists()) {
            return null;
        }
        try {
            Object doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            Node node = (Node) XPathFactory.newInstance().newXPath().evaluate("/*/" + path + "/@" + attr, doc, XPathConstants.NODE);
            return node == null ? null : node.getNodeValue();
        }
        catch (Throwable t) {
            return null;
        }
    }
}
