/*
 * Runs once when the app process starts. It fills the static lists with empty ArrayLists,
 * initializes the Universal Image Loader with a default configuration, initializes the Baidu map
 * SDK and creates a LocationClient. The public static fields act as app-wide state that other code
 * reads and writes directly.
 */
package com.evlerio.zyb;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.evlerio.zyb.bean.Carrousel;
import com.evlerio.zyb.bean.LocateCity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.bean.UpdateInfo;
import com.evlerio.zyb.net.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ZybApplication extends Application{

    public LocationClient mLocationClient;
    public static ArrayList<Carrousel> carrousels;
    public static ArrayList<Site> recGovSites;
    public static ArrayList<Site> recEnterSites;
    public static boolean isAuthSuccess=false;//是否授权成功
    public static int mNetWorkState;

    public static LocateCity locateCity;
    public static String [] keys;
    public static UpdateInfo updateInfo;

    @Override
    public void onCreate() {
        super.onCreate();

        // Creating the lists here means that after startup other code sees empty lists rather than
        // null.
        carrousels =new ArrayList<>();
        recGovSites =new ArrayList<>();
        recEnterSites =new ArrayList<>();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        SDKInitializer.initialize(this);
        mLocationClient = new LocationClient(getApplicationContext());
        // The network state is sampled once here; nothing in this class refreshes it later.
        mNetWorkState = NetUtil.getNetworkState(ZybApplication.this);
    }

    public void clearCache(){

    }
}
