// Stand-in for ksoap2 (SOAP client) org.ksoap2.SoapEnvelope: the SOAP version and the outgoing and
// incoming body of one call.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The request body (a SoapObject). */
    public Object bodyOut;
    /** The parsed response body: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
