// Stand-in for ksoap2-android (org.ksoap2, not served by any registry here): a SOAP 1.1 envelope.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
