/*
 * Renders micro-sites as rows with a logo, name, star rating and follow button, and turns a button
 * tap into an "event_follow" Event on the default EventBus carrying the row position. The adapter
 * never changes follow state itself; each Site's follow field decides the button's label and
 * background on every bind. setBackgroundKeepPadding swaps the button drawable while keeping its
 * padding.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.zyb.R;
import com.evlerio.zyb.bean.Event;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.util.Utils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.StringUtils;

public class MicroSiteAdapter extends BaseAdapter {

	private ArrayList<Site> microSites;
	private LayoutInflater mInflater;
	private Context context;

	public MicroSiteAdapter(Context context, ArrayList<Site> microSites) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.microSites = microSites == null ? new ArrayList<Site>()
				: microSites;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return microSites.size();
	}

	@Override
	public Object getItem(int position) {
		return microSites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_micro_site, null);
			//微站点Logo
			itemHolder.imvSiteLogo = (ImageView) convertView.findViewById(R.id.imv_site_logo);
			//微站点名称
			itemHolder.tvSiteName = (TextView) convertView.findViewById(R.id.tv_site_name);
			//星级
			itemHolder.llSiteStar = (LinearLayout) convertView.findViewById(R.id.ll_site_star);
			//微站点关注
			itemHolder.btnSiteFollow = (Button) convertView.findViewById(R.id.btn_site_follow);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		//设置微站点Logo
		String imgUrl = microSites.get(position).getLogo();
		Utils.showRemote(context, itemHolder.imvSiteLogo, imgUrl, R.drawable.img_cleck_load, R.drawable.img_load_fail);
		//设置微站点名称
		itemHolder.tvSiteName.setText(microSites.get(position).getName());
		//设置微站点星级
		int star = 0;
		try {
			// A missing or non-numeric star value leaves star at 0; for example, "4" gives 4,
			// while "" or "4.5" gives 0.
			star = Integer.parseInt(microSites.get(position).getStar());
		} catch (Exception e) {
		}
		Utils.setStarLevel(context, itemHolder.llSiteStar, star);
		//设置微站点关注
		String btnContent = microSites.get(position).getFollow();
		if(!StringUtils.isEmpty(btnContent)){
			// A follow value of "0" shows the cancel-follow label and background; any other value,
			// and an empty one, shows the follow label. Every branch sets both, so a recycled
			// button never keeps a stale look.
			if(btnContent.equals("0")){
				itemHolder.btnSiteFollow.setText(context.getString(R.string.site_follow_cancle));
				setBackgroundKeepPadding(itemHolder.btnSiteFollow, R.drawable.bg_cancel_follow);
			}else{
				itemHolder.btnSiteFollow.setText(context.getString(R.string.site_follow));
				setBackgroundKeepPadding(itemHolder.btnSiteFollow, R.drawable.bg_follow);
			}
		}else{
			itemHolder.btnSiteFollow.setText(context.getString(R.string.site_follow));
			setBackgroundKeepPadding(itemHolder.btnSiteFollow, R.drawable.bg_follow);
		}
		// The position is stored on the tag and read back in onClick, so the listener uses the
		// latest bind's position even when the button is reused. A subscriber receives only this
		// index and must resolve it against the same list order.
		itemHolder.btnSiteFollow.setTag(position);
		itemHolder.btnSiteFollow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int clickedPosition = Integer.parseInt(String.valueOf(v.getTag()));
						//发送事件通知，微站点关注事件
						Event event = new Event();
						event.setEventFlag("event_follow");
						event.setData(clickedPosition);
						EventBus.getDefault().post(event);
					}
		});
		return convertView;
	} 
	private class ItemHolder {
		ImageView imvSiteLogo;
		TextView tvSiteName;
		LinearLayout llSiteStar;
		Button btnSiteFollow;
	}
	/**
	 * setBackgroundResource can replace the view's padding with the drawable's own, so the four
	 * padding values are saved first and restored afterwards, keeping the button's text placement
	 * unchanged.
	 */
	private void setBackgroundKeepPadding(View v,int id){
		int paddingLeft = v.getPaddingLeft();
		int paddingTop = v.getPaddingTop();
		int paddingRight = v.getPaddingRight();
		int paddingBottom = v.getPaddingBottom();
		v.setBackgroundResource(id);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
}
