package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for KJFrame's KJHttp (not served by Maven Central): only the members this app calls.
 * jsonPost sends the JSON body over HttpURLConnection on a background thread and reports on the
 * main thread: onPreStart, then onSuccess(body) or onFailure(status or -1, message), then onFinish.
 */
public class KJHttp {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests whose callbacks have not been delivered yet. */
    private final List<JsonPost> running = new ArrayList<JsonPost>();
    /** Only HttpConfig.TIMEOUT applies: this stand-in has no cache for cacheTime. */
    public void setConfig(HttpConfig config) {
    }

    /** POSTs params' JSON text to url (Content-Type application/json, UTF-8). */
    public void jsonPost(String url, HttpParams params, final HttpCallBack callBack) {
        final JsonPost post = new JsonPost(url, params.getJsonParams(), callBack);
        synchronized (running) {
            running.add(post);
        }
        // the app sends its requests from the main thread
        callBack.onPreStart();
        new Thread(post, "KJHttp").start();
    }

    /** Drops the callbacks of the requests to url that have not reported yet. */
    public void cancel(String url) {
        synchronized (running) {
            for (JsonPost post : running) {
                if (post.url.equals(url)) {
                    post.cancelled = true;
                }
            }
        }
    }

    /** Drops the callbacks of every request that has not reported yet. */
    public void cancelAll() {
        synchronized (running) {
            for (JsonPost post : running) {
                post.cancelled = true;
            }
        }
    }

    /** Nothing to clear: this stand-in keeps no reply cache. */
    public void cleanCache() {
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** One request: runs on its own thread, delivers on the main thread unless cancelled. */
    private final class JsonPost implements Runnable {
        final String url;
        final String body;
        final HttpCallBack callBack;
        volatile boolean cancelled;

        JsonPost(String url, String body, HttpCallBack callBack) {
            this.url = url;
            this.body = body == null ? "" : body;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            int errorNo = 0;
            String result = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(HttpConfig.TIMEOUT);
                conn.setReadTimeout(HttpConfig.TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] bytes = body.getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                int status = conn.getResponseCode();
                if (status >= 200 && status < 300) {
                    result = readAll(conn.getInputStream());
                } else {
                    errorNo = status;
                    result = conn.getResponseMessage();
                }
            } catch (IOException e) {
                errorNo = -1;
                result = e.toString();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            deliver(errorNo, result);
        }

        private void deliver(final int errorNo, final String result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (running) {
                        running.remove(JsonPost.this);
                    }
                    if (cancelled) {
                        return;
                    }
                    if (errorNo == 0) {
                        callBack.onSuccess(result);
                    } else {
                        callBack.onFailure(errorNo, result);
                    }
                    callBack.onFinish();
                }
            });
        }
    }
}
