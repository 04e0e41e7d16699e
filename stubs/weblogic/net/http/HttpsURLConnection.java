/*
 * Stand-in for WebLogic's weblogic.net.http.HttpsURLConnection (no registry serves WebLogic).
 * URLObjectConnModule casts to it only for an https URL with server.type WL; it calls inherited
 * java.net.HttpURLConnection members only.
 */
package weblogic.net.http;

import java.net.URL;

public abstract class HttpsURLConnection extends java.net.HttpURLConnection {

    protected HttpsURLConnection(URL url) {
        super(url);
    }
}
