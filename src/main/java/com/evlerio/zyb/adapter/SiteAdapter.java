/*
 * Shows recommended sites, each row with a remote logo and the site name. Tapping either the logo
 * or the name opens that site in WebViewActivity. Views are recycled through a holder stored in
 * the tag.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.zyb.R;
import com.evlerio.zyb.activity.WebViewActivity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.util.Utils;

import java.util.ArrayList;

/**
 * 推荐item适配器
 */
public class SiteAdapter extends BaseAdapter {

	/**
	 * Held by reference and must not be null, since getCount reads its size.
	 */
	private ArrayList<Site> list;
	private Context context;
	private LayoutInflater mInflater;

	public SiteAdapter(Context context, ArrayList<Site> siteList) {
		this.context = context;
		this.list = siteList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SiteHolder holder = null;
		// Inflation and lookups happen only for a new row; a reused row takes its holder from the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_recommend_site, null);
			holder = new SiteHolder();
			holder.ivSiteLogo = (ImageView) convertView
					.findViewById(R.id.iv_site_logo);
			holder.tvSiteName = (TextView) convertView
					.findViewById(R.id.tv_site_name);
			convertView.setTag(holder);
		} else {
			holder = (SiteHolder) convertView.getTag();
		}

		Site site = list.get(position);

		// VISIBLE is forced on every bind so the name always shows on a recycled row.
		holder.tvSiteName.setVisibility(View.VISIBLE);
		holder.tvSiteName.setText(site.getName());

		Utils.showRemote(context, holder.ivSiteLogo, site.getLogo(),
				R.drawable.img_cleck_load, R.drawable.img_load_fail);
		// Both listeners are replaced on each bind, so the captured position always matches the
		// row now shown; the site is read from the list again at click time.
		holder.ivSiteLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Site site = list.get(position);
				WebViewActivity.startWebViewActivity(context, site);
			}
		});

		holder.tvSiteName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Site site = list.get(position);
				WebViewActivity.startWebViewActivity(context, site);
			}
		});

		return convertView;
	}

	private class SiteHolder {
		TextView tvSiteName;
		ImageView ivSiteLogo;
	}
}
