package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for Baidu's location SDK (a location device; not rebuilt here): only the members this
 * app calls. start() delivers one fix, read from location.properties beside this class, to the
 * registered listeners on the main thread; requestLocation() delivers it again while started.
 */
public class LocationClient {

    private static final String FIX_FILE = "/com/baidu/location/location.properties";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        // Kept but never read here, so no option changes the fix.
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Delivers a single fix; Baidu's client keeps locating every scanSpan milliseconds when
        // the span is 1000 or more.
        postFix();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks for a new fix: 0 when one will be delivered, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        postFix();
        return 0;
    }

    private void postFix() {
        final BDLocation location = readFix();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readFix() {
        InputStream in = getClass().getResourceAsStream(FIX_FILE);
        if (in == null) {
            return new BDLocation(0, 0, null, null, BDLocation.TypeCriteriaException);
        }
        Properties p = new Properties();
        try {
            p.load(new InputStreamReader(in, "UTF-8"));
            return new BDLocation(Double.parseDouble(p.getProperty("latitude")),
                    Double.parseDouble(p.getProperty("longitude")), p.getProperty("city"),
                    p.getProperty("address"), BDLocation.TypeNetWorkLocation);
        } catch (Exception e) {
            return new BDLocation(0, 0, null, null, BDLocation.TypeCriteriaException);
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
