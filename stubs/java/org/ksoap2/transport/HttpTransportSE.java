// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: posts the envelope to the service
// URL over HttpURLConnection (SOAP 1.1: text/xml and a SOAPAction header) and parses the answer
// into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /** When true, requestDump and responseDump keep the XML sent and received. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // Only a SoapSerializationEnvelope is accepted in this stub, while ksoap2's class takes
        // any SoapEnvelope and writes it through an XML serializer.
        if (!(envelope instanceof SoapSerializationEnvelope)) {
            throw new IOException("unsupported envelope: " + envelope);
        }
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        env.write(request);
        byte[] body = request.toByteArray();
        if (debug) {
            requestDump = new String(body, "UTF-8");
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            // This stub always sends SOAP 1.1 headers, while ksoap2 sends application/soap+xml and
            // leaves out SOAPAction for a version 1.2 envelope.
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            byte[] answer = readAll(in);
            if (debug) {
                responseDump = new String(answer, "UTF-8");
            }
            // A 500 still carries a SOAP Fault, which parse turns into the envelope's bodyIn.
            if (status >= 400 && status != 500) {
                throw new IOException("HTTP " + status);
            }
            env.parse(new ByteArrayInputStream(answer));
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
