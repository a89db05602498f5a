// Stand-in replacement for the ksoap2 library's SoapEnvelope: only the members the app uses.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The request body, a SoapObject. */
    public Object bodyOut;
    /** The reply: the result text, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
