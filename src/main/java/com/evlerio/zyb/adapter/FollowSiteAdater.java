/*
 * Shows the user's followed sites as logo-and-name cells, each with a delete area, and sends an
 * unfollow request when that area is tapped. Every delete layout handed out by getView is kept in
 * llList, so a long press on any logo can reveal all delete areas and a plain tap can hide them
 * again. The unfollow response goes to the supplied Handler under UN_FOLLOW_SITE_CODE, and
 * deletePosition records which row the request was for.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.zyb.R;
import com.evlerio.zyb.activity.WebViewActivity;
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.net.JsonRequest;
import com.evlerio.zyb.request.RequestUnfollowSite;
import com.evlerio.zyb.util.Utils;

import java.util.ArrayList;

/**
 * 我关注的站点列表适配器
 */
public class FollowSiteAdater extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<Site> list;
	/**
	 * Public so the owner can reach every delete layout, for example to hide them all; it is
	 * filled only by getView.
	 */
	public ArrayList<LinearLayout> llList;
	private Context context;
	/**
	 * When true, getView hides the delete area of each row it binds; both logo listeners reset it
	 * to false.
	 */
	public boolean showDelete;
	private Handler handler;
	private int UN_FOLLOW_SITE_CODE;

	public FollowSiteAdater(Context context, ArrayList<Site> list,Handler handler, int UN_FOLLOW_SITE_CODE)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.handler = handler;
		this.UN_FOLLOW_SITE_CODE = UN_FOLLOW_SITE_CODE;
		if(llList == null)
			llList = new ArrayList<LinearLayout>();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Set just before the unfollow request is sent, so a handler of the response can find the row;
	 * the request itself carries only the site id.
	 */
	public int deletePosition;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		SiteHolder holder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_me_follow_site, null);
			holder = new SiteHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_follow_site_logo);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_follow_site_name);
			holder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_follow_site_delete);
			convertView.setTag(holder);
		}
		else
			holder = (SiteHolder) convertView.getTag();
		// Appends the row's delete layout on each bind, recycled rows included, so the long-press
		// loop reaches every cell currently shown.
		llList.add(holder.llDelete);
		if(showDelete)
			holder.llDelete.setVisibility(View.GONE);
		Utils.showRemote(context, holder.ivLogo, list.get(position).getLogo(), R.drawable.img_cleck_load, R.drawable.img_load_fail);
		holder.tvName.setText(list.get(position).getName());
		holder.ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDelete = false;
				for(LinearLayout ll : llList)
					ll.setVisibility(View.VISIBLE);
				return true;
			}
		});
		final SiteHolder clickHolder = holder;
		holder.ivLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelete = false;
				// A hidden delete area means normal mode, and the tap opens the site; if the area
				// is showing, the tap instead leaves delete mode by hiding every visible delete
				// area.
				if(clickHolder.llDelete.getVisibility() == View.GONE)
					WebViewActivity.startWebViewActivity(context, list.get(position));
				else
				{
					for(LinearLayout ll : llList)
					{
						if(ll.getVisibility() == View.VISIBLE)
							ll.setVisibility(View.GONE);
					}
				}
			}
		});
		holder.llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消该关注站点
				deletePosition = position;
				RequestUnfollowSite request = new RequestUnfollowSite(list.get(position).getId());
				// The handler and UN_FOLLOW_SITE_CODE are handed to the request, which routes the
				// response; this listener does not change the list itself.
				JsonRequest jsonrequest = new JsonRequest(context,"attention/public/unfollowSite", request, handler, UN_FOLLOW_SITE_CODE);
				jsonrequest.request();
			}
		});
		return convertView;
	}

	private class SiteHolder
	{
		ImageView ivLogo;
		TextView tvName;
		LinearLayout llDelete;
	}
}
