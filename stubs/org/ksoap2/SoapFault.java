// Stand-in replacement for the ksoap2 library's SoapFault: a SOAP Fault in the reply body.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
