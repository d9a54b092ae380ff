package org.kymjs.kjframe.http;

/**
 * Stand-in for KJFrame's HttpCallBack (not served by Maven Central): only the members this app
 * calls. KJHttp calls these on the main thread: onPreStart, then onSuccess or onFailure, then
 * onFinish. Each does nothing until overridden.
 */
public abstract class HttpCallBack {

    public void onPreStart() {
    }

    /** @param t the reply's body */
    public void onSuccess(String t) {
    }

    /**
     * @param errorNo the HTTP status, or -1 when the request failed on the way (no connection,
     *                timeout, ...)
     * @param strMsg  what went wrong
     */
    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
