// Stand-in for the ksoap2 library (not served by any registry): the SOAP envelope the app fills.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    /** What is sent: the request's SoapObject. */
    public Object bodyOut;
    /** What came back: the SoapObject of the Body's first element. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
