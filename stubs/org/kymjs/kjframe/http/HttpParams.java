package org.kymjs.kjframe.http;

/**
 * Stand-in for KJFrame's HttpParams (not served by Maven Central): only the members this app calls.
 * Holds the JSON text that KJHttp.jsonPost sends as the request body.
 */
public class HttpParams {

    private String jsonParams;

    public void putJsonParams(String json) {
        this.jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
