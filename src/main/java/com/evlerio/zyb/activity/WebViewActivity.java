/*
 * Shows a web page under a title bar. It is started through one of two startWebViewActivity
 * overloads, which pass the url and title as extras, plus the id when opening a site. initData
 * reports a visit with RequestDoVisit when a site id is present. initWidget shows the title and
 * loads the url. The back button finishes the screen.
 */
package com.evlerio.zyb.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.zyb.BaseActivity;
import com.evlerio.zyb.R;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.net.NetConstants;
import com.evlerio.zyb.request.RequestDoVisit;

import org.kymjs.kjframe.ui.BindView;

/**
 * 网页界面：显示小站的页面（并记录一次访问）或一个链接，标题栏显示其标题。
 */
public class WebViewActivity extends BaseActivity {

	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SITE_ID = "siteId";

	@BindView(id = R.id.tv_sub_title)
	private TextView tvSubTitle;
	@BindView(click = true, id = R.id.imv_back)
	private ImageView imvBack;
	@BindView(id = R.id.wv_content)
	private WebView wvContent;

	/** 打开小站的页面 */
	public static void startWebViewActivity(Context context, Site site) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// The site's page is appended to the base address, and the site id passed along is what
		// later triggers the visit request.
		intent.putExtra(KEY_URL, NetConstants.URL_MICRO_STATION_OFFICIAL_WEBSITE + site.getPage());
		intent.putExtra(KEY_TITLE, site.getName());
		intent.putExtra(KEY_SITE_ID, site.getId());
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 打开一个链接 */
	public static void startWebViewActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_web_view);
	}

	@Override
	public void initData() {
		super.initData();
		String siteId = getIntent().getStringExtra(KEY_SITE_ID);
		// Plain links carry no siteId, so they record no visit.
		if (siteId != null) {
			new JsonRequest(this, NetConstants.DO_VISIT, new RequestDoVisit(siteId), null, 0).request();
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		tvSubTitle.setText(getIntent().getStringExtra(KEY_TITLE));
		// Setting a WebViewClient keeps link taps inside this WebView instead of handing them to
		// another app.
		wvContent.setWebViewClient(new WebViewClient());
		wvContent.loadUrl(getIntent().getStringExtra(KEY_URL));
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.imv_back) {
			finish();
		}
	}
}
