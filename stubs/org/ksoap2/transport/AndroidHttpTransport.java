// Stand-in replacement for the ksoap2 library's AndroidHttpTransport: SOAP 1.1 over HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AndroidHttpTransport {

    private final String url;
    /**
     * Setting debug does nothing in this stub, unlike ksoap2, where it makes the call keep the
     * request and response text in requestDump and responseDump.
     */
    public boolean debug;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject op = (SoapObject) envelope.bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><n0:")
                .append(op.name).append(" xmlns:n0=\"").append(escape(op.namespace)).append("\">");
        for (Map.Entry<String, Object> p : op.properties.entrySet()) {
            sb.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        sb.append("</n0:").append(op.name).append("></v:Body></v:Envelope>");
        byte[] body = sb.toString().getBytes("UTF-8");

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("SOAPAction", soapAction);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setFixedLengthStreamingMode(body.length);
        OutputStream os = con.getOutputStream();
        os.write(body);
        os.close();
        InputStream is = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
        if (is == null) {
            throw new IOException("HTTP " + con.getResponseCode());
        }
        try {
            envelope.bodyIn = parse(is);
        } finally {
            is.close();
        }
    }

    /** Returns the text of the Body's first child's child, or a SoapFault. */
    private static Object parse(InputStream is) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xp = factory.newPullParser();
        xp.setInput(is, null);
        int bodyDepth = -1;
        for (int e = xp.next(); e != XmlPullParser.END_DOCUMENT; e = xp.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if (bodyDepth < 0 && "Body".equals(xp.getName())) {
                bodyDepth = xp.getDepth();
            } else if (bodyDepth > 0 && xp.getDepth() == bodyDepth + 1 && "Fault".equals(xp.getName())) {
                String fault = "SOAP Fault";
                for (e = xp.next(); xp.getDepth() > bodyDepth + 1 || e != XmlPullParser.END_TAG; e = xp.next()) {
                    if (e == XmlPullParser.START_TAG && "faultstring".equals(xp.getName())) {
                        fault = xp.nextText();
                    }
                }
                return new SoapFault(fault);
            } else if (bodyDepth > 0 && xp.getDepth() == bodyDepth + 2) {
                // Only the first element two levels under Body is read, as plain text, unlike
                // ksoap2, which turns the whole reply body into SoapObject and SoapPrimitive
                // values.
                return xp.nextText();
            }
        }
        throw new IOException("No SOAP response in the reply");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
