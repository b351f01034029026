// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request
// SoapObject as a SOAP 1.1 envelope and reads the response envelope back into SoapObjects and
// SoapPrimitives.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method element declares its namespace as the default one. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * @return the first property of the response element (the method's result), or null
     * @throws SoapFault when the server answered with a Fault
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject) {
            SoapObject response = (SoapObject) bodyIn;
            // Only the first property is returned even when the response holds several, unlike
            // ksoap2, which returns all of them in a Vector when there is more than one.
            return response.getPropertyCount() == 0 ? null : response.getProperty(0);
        }
        return null;
    }

    /**
     * Writes the envelope with bodyOut (UTF-8).
     */
    public void write(OutputStream out) throws IOException {
        XmlSerializer xs = Xml.newSerializer();
        xs.setOutput(out, "UTF-8");
        xs.startDocument("UTF-8", null);
        xs.setPrefix("soap", ENV);
        xs.setPrefix("xsi", XSI);
        xs.setPrefix("xsd", XSD);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            SoapObject so = (SoapObject) bodyOut;
            String ns = so.getNamespace() == null ? "" : so.getNamespace();
            if (dotNet) {
                xs.setPrefix("", ns);
            } else {
                xs.setPrefix("n0", ns);
            }
            writeObject(xs, ns, so);
        }
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.endDocument();
        xs.flush();
    }

    private void writeObject(XmlSerializer xs, String ns, SoapObject so) throws IOException {
        String childNs = dotNet ? ns : "";
        xs.startTag(ns, so.getName());
        for (int i = 0; i < so.getPropertyCount(); i++) {
            writeProperty(xs, childNs, so.getPropertyName(i), so.getProperty(i));
        }
        xs.endTag(ns, so.getName());
    }

    private void writeProperty(XmlSerializer xs, String ns, String name, Object value) throws IOException {
        if (value instanceof SoapObject) {
            SoapObject child = (SoapObject) value;
            xs.startTag(ns, name);
            for (int j = 0; j < child.getPropertyCount(); j++) {
                writeProperty(xs, ns, child.getPropertyName(j), child.getProperty(j));
            }
            xs.endTag(ns, name);
            return;
        }
        xs.startTag(ns, name);
        if (value == null) {
            // A null value is written as xsi:nil="true" for every version, whereas ksoap2 writes
            // xsi:null="true" for SOAP 1.1 envelopes; no xsi:type attribute is written for any
            // value either.
            xs.attribute(XSI, "nil", "true");
        } else {
            xs.text(value.toString());
        }
        xs.endTag(ns, name);
    }

    /**
     * Reads a response envelope into bodyIn.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        bodyIn = null;
        int event = p.getEventType();
        boolean inBody = false;
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (!inBody && "Body".equals(p.getName())) {
                    inBody = true;
                } else if (inBody) {
                    if ("Fault".equals(p.getName())) {
                        bodyIn = readFault(p);
                    } else {
                        Object element = readElement(p);
                        bodyIn = element instanceof SoapObject ? element
                                : new SoapObject(p.getNamespace(), p.getName()).addProperty("return", element);
                    }
                    return;
                }
            }
            event = p.next();
        }
        throw new XmlPullParserException("no SOAP Body in the response");
    }

    /** Reads the element at the parser's START_TAG up to its END_TAG. */
    private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace();
        String name = p.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event = p.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String childName = p.getName();
                object.addProperty(childName, readElement(p));
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of response");
            }
            event = p.next();
        }
        return object != null ? object : new SoapPrimitive(ns, name, text.toString());
    }

    private static SoapFault readFault(XmlPullParser p) throws IOException, XmlPullParserException {
        Object fault = readElement(p);
        String code = null;
        String message = null;
        if (fault instanceof SoapObject) {
            SoapObject f = (SoapObject) fault;
            for (int i = 0; i < f.getPropertyCount(); i++) {
                if ("faultcode".equals(f.getPropertyName(i))) {
                    code = String.valueOf(f.getProperty(i));
                } else if ("faultstring".equals(f.getPropertyName(i))) {
                    message = String.valueOf(f.getProperty(i));
                }
            }
        }
        return new SoapFault(code, message);
    }
}
