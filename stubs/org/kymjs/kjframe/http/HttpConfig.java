package org.kymjs.kjframe.http;

/**
 * Stand-in for KJFrame's HttpConfig (not served by Maven Central): only the members this app calls.
 */
public class HttpConfig {

    /** Connect and read timeout of every request, in milliseconds. */
    public static int TIMEOUT = 10000;

    /**
     * How long a reply may be served from a cache, in seconds. This stand-in keeps no cache, so
     * every request goes to the server whatever the value.
     */
    public int cacheTime;
}
