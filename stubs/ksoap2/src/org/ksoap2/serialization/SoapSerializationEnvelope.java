// Stand-in for the ksoap2 library (not served by any registry): writes the SOAP 1.1 request and
// reads the reply into SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The service is .NET: parameters are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first child of the response element: the method's result. */
    public Object getResponse() throws IOException {
        // A missing or empty result throws here; ksoap2 instead returns null when the response
        // element has no children.
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
            throw new IOException("no response in the SOAP body");
        }
        return ((SoapObject) bodyIn).getProperty(0);
    }

    /** The request as SOAP 1.1 XML text. */
    public String writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\">");
        // dotNet is never read in this stub: the default xmlns makes every parameter inherit the
        // method's namespace, which ksoap2 does only when dotNet is true.
        xml.append("<soap:Body><").append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String property = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                xml.append('<').append(property).append(" i:nil=\"true\" />");
            } else {
                xml.append('<').append(property).append('>').append(escape(value.toString()))
                        .append("</").append(property).append('>');
            }
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Takes the parsed reply; a SOAP fault throws. */
    public void readResponse(Element envelope) throws IOException {
        Element body = firstChild(envelope);
        while (body != null && !"Body".equals(body.getLocalName())) {
            body = nextSibling(body);
        }
        Element content = body == null ? null : firstChild(body);
        if (content == null) {
            throw new IOException("empty SOAP reply");
        }
        if ("Fault".equals(content.getLocalName())) {
            throw new IOException("SOAP fault: " + content.getTextContent().trim());
        }
        bodyIn = toTree(content);
    }

    private static Object toTree(Element element) {
        Element child = firstChild(element);
        if (child == null) {
            String text = element.getTextContent();
            if (text.isEmpty()) {
                return new SoapObject(element.getNamespaceURI(), element.getLocalName());
            }
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text);
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = nextSibling(child)) {
            object.addProperty(child.getLocalName(), toTree(child));
        }
        return object;
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextSibling(Node node) {
        Node sibling = node.getNextSibling();
        while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
