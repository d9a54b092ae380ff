/*
 * Map screen that puts a flag marker on each site passed in the SITES intent extra and centres on
 * the user's last located city. Tapping a marker shows an info window. Its name opens the site's
 * detail screen and its route link starts navigation. Navigation needs, in order, a storage folder
 * from initDirs, engine setup through initNavi (whose callbacks set isInitSuccess) and a route
 * plan whose listener opens GuideActivity. A marker's z-index doubles as its position in sites,
 * which ties each marker back to its site.
 */
package com.evlerio.zyb.bdmap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.ZybApplication;
import com.evlerio.zyb.activity.SiteDetailActivity;
import com.evlerio.zyb.bean.Event;
import com.evlerio.zyb.bean.LocateCity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.net.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class BdMapViewActivity extends BaseActivity {

    @BindView(id = R.id.bd_map_view)
    private MapView bdMapView;

    @BindView(click = true, id = R.id.rl_back)
    private RelativeLayout rlBack;
    @BindView(click = true, id = R.id.imv_back)
    private ImageView imvBack;
    
    @BindView(id = R.id.rl_operetion)
    private RelativeLayout rlOperetion;
    
    @BindView(id = R.id.tv_sub_title)
    private TextView tvTitle;
    
    @BindView(id = R.id.tv_operation)
    private TextView tvOperation;

    private BaiduMap mBaiduMap;
    private Marker mMarker;

    private LatLng ll;
    private InfoWindow mInfoWindow;
    /**
     * One bitmap descriptor is shared by every marker and is recycled in onDestroy.
     */
    private BitmapDescriptor flag = BitmapDescriptorFactory
            .fromResource(R.drawable.ic_overlay_flag);
    /**
     * Built in the same order as sites, so entry i here is the location of site i.
     */
    private ArrayList<LatLng> latLngs;
    
    private ArrayList<Site> sites;
    
    private static final String APP_FOLDER_NAME = "zyb";
    /**
     * External storage root; it stays null when storage is not mounted, and the navigation engine
     * is then never set up.
     */
    private String mSDCardPath = null;
    private String authinfo = null;
    /**
     * Set only by the engine's init callbacks; it stays false until initSuccess runs.
     */
    private boolean isInitSuccess;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.aty_bd_map_view);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // sites stays null if the extra is missing, and then no markers are drawn.
            sites = (ArrayList<Site>) intent.getSerializableExtra("SITES");
        }
        // Engine setup is skipped when the folder cannot be prepared, which leaves isInitSuccess
        // false, so route requests end with the un-initialised toast.
        if (initDirs()) {
            initNavi();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        tvTitle.setText(getString(R.string.closest_for_me));
        mBaiduMap = bdMapView.getMap();

        LocateCity lc = ZybApplication.locateCity;
        // Without a located city the map keeps its default view; otherwise it animates to that
        // point at zoom level 15.
        if (lc != null) {
            ll = new LatLng(lc.getLatitude(), lc.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15);
            mBaiduMap.animateMapStatus(u);
        }

        if (sites != null) {
            latLngs = new ArrayList<LatLng>();
            LatLng latLng;
            for (Site site : sites) {
                latLng = new LatLng(site.getLatitude(), site.getLongitude());
                latLngs.add(latLng);
            }
            initOverlay();
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Both the back layout and the back icon simply close the screen.
        switch (v.getId()) {
            case R.id.rl_back:
            case R.id.imv_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 接收事件消息，目前没有界面相应的更新操作
     */
    public void onEventMainThread(Event event){
        if (event != null) {
            "event_site_flag".equals(event.getEventFlag());
        }
    }

    private void initOverlay() {

        // zIndex(i) stores each marker's position in latLngs, which equals its position in sites,
        // and the click handlers read it back with getZIndex. mMarker ends up holding only the
        // last marker added.
        for (int i = 0; i < latLngs.size(); i++) {
            MarkerOptions mo = new MarkerOptions().position(latLngs.get(i))
                    .icon(flag).zIndex(i);
            mMarker = (Marker) (mBaiduMap.addOverlay(mo));
        }

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(final Marker marker) {
                LayoutInflater mInflater;
                mInflater = LayoutInflater.from(BdMapViewActivity.this);
                View view = mInflater.inflate(R.layout.v_bd_map_over_note,
                        null);
                TextView tvSiteName = (TextView) view
                        .findViewById(R.id.tv_site_name);
                TextView tvLookPath = (TextView) view
                        .findViewById(R.id.tv_look_path);
                // This lookup relies on every marker having been added by initOverlay with its
                // site index as z-index.
                tvSiteName.setText(sites.get(marker.getZIndex()).getName());
                tvSiteName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	int index = marker.getZIndex();
                        startSiteDetailActivity(index);
                        mBaiduMap.hideInfoWindow();
                    }
                });
                tvLookPath.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no network, a confirm dialog is shown here and startGuideActivity
                        // is not reached.
                        if (NetUtil.getNetworkState(BdMapViewActivity.this) == NetUtil.NETWORK_NONE) {
                            showNoNetPmt();
                            return;
                        }
                        int index = marker.getZIndex();
                        startGuideActivity(index);
                        mBaiduMap.hideInfoWindow();
                    }
                });
                LatLng ll = marker.getPosition();
                mInfoWindow = new InfoWindow(view, ll, -116);
                mBaiduMap.showInfoWindow(mInfoWindow);
                return false;
            }
        });

    }
    
    private void showNoNetPmt(){
        String title = getString(R.string.dlg_title_note);
        String content = getString(R.string.no_network);
        createConfirmDialog(title, content, "share_no_network");
    }

    private void startSiteDetailActivity(int index) {
        Intent intent = new Intent(BdMapViewActivity.this,
                SiteDetailActivity.class);
        // The whole Site object is handed to the detail screen under the key site.
        intent.putExtra("site", sites.get(index));
        startActivity(intent);
    }

    /**
     * Checks run in the order network, engine init, key authorisation, and the first one that
     * fails picks the toast. Only when all three pass is a route planned, using GCJ02 coordinates.
     */
    private void startGuideActivity(int index) {
        if (NetUtil.getNetworkState(BdMapViewActivity.this) != NetUtil.NETWORK_NONE) {
            if (isInitSuccess) {
                if (ZybApplication.isAuthSuccess) {
                    routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02, sites.get(index));
                } else {
                    showToast(R.string.bd_engine_anth_fail);
                }
            } else {
                showToast(R.string.bd_engine_un_init);
            }
        } else {
            showToast(R.string.net_ex_pmt);
        }
    }

    @Override
    protected void onPause() {
        bdMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        bdMapView.onResume();
        super.onResume();

    }

    /**
     * The map view is destroyed before the shared flag descriptor is recycled, since every marker
     * was drawn with it.
     */
    @Override
    protected void onDestroy() {
        bdMapView.onDestroy();
        if (latLngs != null) {
            latLngs.clear();
        }
        super.onDestroy();
        flag.recycle();
    }

    /**
     * Returns false when external storage is not mounted or the folder cannot be made.
     */
    private boolean initDirs() {
        // Returns true when the zyb folder already exists or mkdir creates it. A missing storage
        // path, a failed mkdir or a thrown exception gives false.
        boolean isSuccess = false;
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return isSuccess;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                if (!f.mkdir()) {
                    return isSuccess;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return isSuccess;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void initNavi() {
        // The native library path is set before init. The engine then works in the zyb folder
        // under the external storage root found by initDirs.
        BaiduNaviManager
                .getInstance()
                .setNativeLibraryPath(new File(getFilesDir(), "BaiduNaviSDK_SO").getAbsolutePath());
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
                new BaiduNaviManager.NaviInitListener() {

                    @Override
                    public void onAuthResult(int status, String msg) {
                        // A status of 0 is treated as success; authinfo keeps a text form of the
                        // result.
                        if (0 == status) {
                            authinfo = "key auth success";
                        } else {
                            authinfo = "key auth fail, " + msg;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ZybApplication.isAuthSuccess = true;
                            }
                        });

                    }

                    @Override
                    public void initStart() {
                    }

                    @Override
                    public void initSuccess() {
                        isInitSuccess = true;
                    }

                    @Override
                    public void initFailed() {
                        isInitSuccess = false;
                    }
                }, null);
    }

    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, Site site) {

        // The start point is the application's last located city; if none is known, navigation
        // stops with a toast.
        LocateCity lc = ZybApplication.locateCity;
        if (lc == null) {
            showToast(R.string.current_location_fail);
            return;
        }
        double sLongitude = lc.getLongitude();
        double sLatitude = lc.getLatitude();
        // A coordinate of exactly 0 on either axis counts as unknown, for both the start and the
        // site. For example, a site at latitude 0 stops here with site_no_coordinate_info.
        if (sLongitude == 0 || sLatitude == 0) {
            showToast(R.string.no_current_coordinate_info);
            return;
        }

        if (site.getLongitude() == 0 || site.getLatitude() == 0) {
            showToast(R.string.site_no_coordinate_info);
            return;

        }
        double eLongitude = site.getLongitude();
        double eLatitude = site.getLatitude();

        String sAddr = lc.getAddress();
        // An empty site address is replaced by the address_null string; the start address is used
        // as given.
        String eAddr = StringUtils.isEmpty(site.getAddress()) ? getString(R.string.address_null) : site.getAddress();
        
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        // All three listed coordinate types build both nodes the same way. Any other type leaves
        // them null, and nothing is launched.
        switch (coType) {
            case GCJ02: {
                sNode = new BNRoutePlanNode(sLongitude, sLatitude, sAddr, null, coType);
                eNode = new BNRoutePlanNode(eLongitude, eLatitude, eAddr, null, coType);
                break;
            }
            case WGS84: {
                sNode = new BNRoutePlanNode(sLongitude, sLatitude, sAddr, null, coType);
                eNode = new BNRoutePlanNode(eLongitude, eLatitude, eAddr, null, coType);
                break;
            }
            case BD09_MC: {
                sNode = new BNRoutePlanNode(sLongitude, sLatitude, sAddr, null, coType);
                eNode = new BNRoutePlanNode(eLongitude, eLatitude, eAddr, null, coType);
                break;
            }
            default:
                break;
        }

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);

            // The progress dialog shown here is dismissed by SiteRoutePlanListener on both success
            // and failure.
            showRoundProcessDialog(BdMapViewActivity.this, false);
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
                    new SiteRoutePlanListener(sNode));
        }
    }

    /**
     * Receives the route plan result for one start node. On success it forwards that node to
     * GuideActivity under routePlanNode; on failure it shows a toast.
     */
    public class SiteRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public SiteRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            dismissProcessDialog();
            Intent intent = new Intent(BdMapViewActivity.this, GuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            dismissProcessDialog();
            showToast(R.string.start_nav_page_fail);
        }

    }

}
