// Stand-in for ksoap2-android's SoapSerializationEnvelope (not served by any registry here): writes
// bodyOut as a SOAP 1.1 request and reads a response body into a SoapObject.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(OutputStream out) throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("i", XSI);
        xml.setPrefix("d", XSD);
        xml.setPrefix("c", ENC);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Header");
        xml.endTag(ENV, "Header");
        xml.startTag(ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            writeObject(xml, (SoapObject) bodyOut);
        }
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
        xml.flush();
    }

    private void writeObject(XmlSerializer xml, SoapObject object) throws IOException {
        String ns = object.getNamespace() == null ? "" : object.getNamespace();
        if (dotNet) {
            xml.setPrefix("", ns);
        } else {
            xml.setPrefix("n0", ns);
        }
        xml.startTag(ns, object.getName());
        for (int i = 0; i < object.getPropertyCount(); i++) {
            // .NET services expect the parameters in the method's namespace
            String propNs = dotNet ? ns : "";
            Object value = object.getProperty(i);
            if (value instanceof SoapObject) {
                // A nested SoapObject is written under its own name and namespace, and its
                // property name is dropped; ksoap2 writes the value inside an element named after
                // the property.
                writeObject(xml, (SoapObject) value);
                continue;
            }
            xml.startTag(propNs, object.getPropertyName(i));
            if (value == null) {
                xml.attribute(XSI, "nil", "true");
            } else {
                xml.attribute(XSI, "type", "d:" + xsdType(value));
                xml.text(value.toString());
            }
            xml.endTag(propNs, object.getPropertyName(i));
        }
        xml.endTag(ns, object.getName());
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Float) return "float";
        if (value instanceof Double) return "double";
        return "string";
    }

    /** Reads the response: the body's first element becomes bodyIn; a SOAP fault is thrown. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                while (parser.next() != XmlPullParser.START_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_TAG || parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                }
                String namespace = parser.getNamespace();
                String name = parser.getName();
                Object element = readElement(parser);
                SoapObject body = element instanceof SoapObject ? (SoapObject) element : new SoapObject(namespace, name);
                bodyIn = body;
                // A Fault body is thrown here as an IOException; ksoap2 keeps it in bodyIn as a
                // SoapFault, which getResponse then throws.
                if ("Fault".equals(body.getName())) {
                    throw new IOException("SOAP fault: " + body);
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP Body in the response");
    }

    /** The parser is on a START_TAG: an element with child elements becomes a SoapObject, else its text. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean complex = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                complex = true;
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            }
        }
        // A leaf element comes back as a plain String here, where ksoap2 gives a SoapPrimitive;
        // both print the element's text.
        return complex ? object : text.toString();
    }
}
