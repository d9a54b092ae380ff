/*
 * Lists template sites with a name, star rating, logo and set-default button, and reports button
 * taps through the default EventBus. The isFrom value given at construction selects the click
 * behaviour. With "result", a tap posts the chosen Site and closes the hosting Activity; with any
 * other value, it toggles the button in place and posts a Bundle describing the requested default
 * state. The button's initial look always comes from the Site's isIsdefault flag.
 */
package com.evlerio.zyb.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.evlerio.zyb.util.CommonConstants;
import com.evlerio.zyb.util.Utils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * @描述  设置模版界面的适配器
 */
public class ModeSettingAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private ArrayList<Site> list;
	private Context context;
	/**
	 * Compared with "result" on each bind, so it must not be null.
	 */
	private String isFrom;

	public ModeSettingAdapter(Context context, ArrayList<Site> list, String isFrom)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.isFrom = isFrom;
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
	public int setDefault;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ModeHolder holder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_mode_setting, null);
			holder = new ModeHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_mode_setting_name);
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.imv_mode_setting_logo);
			holder.llStar = (LinearLayout) convertView.findViewById(R.id.ll_mode_setting_star);
			holder.btnSetDefault = (Button) convertView.findViewById(R.id.btn_mode_setting_set_default);
			convertView.setTag(holder);
		}
		else
			holder = (ModeHolder) convertView.getTag();
		holder.tvName.setText(list.get(position).getName());
		try
		{
			// An empty star value shows one star, and a value that fails to parse is caught and
			// also shows one star; for example, "3" gives 3 and "x" gives 1.
			if(!StringUtils.isEmpty(list.get(position).getStar()))
				Utils.setStarLevel(context, holder.llStar, Integer.parseInt(list.get(position).getStar()));
			else
				Utils.setStarLevel(context, holder.llStar, 1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Utils.setStarLevel(context, holder.llStar, 1);
		}
		Utils.showRemote(context, holder.ivLogo, list.get(position).getLogo(), R.drawable.img_cleck_load, R.drawable.img_load_fail);
		
		if(list.get(position).isIsdefault())
		{
			holder.btnSetDefault.setBackgroundResource(R.drawable.bg_cancel_follow);
			holder.btnSetDefault.setText(context.getString(R.string.cancel_default));
		}
		else
		{
			holder.btnSetDefault.setBackgroundResource(R.drawable.bg_follow);
			holder.btnSetDefault.setText(context.getString(R.string.set_default));
		}
		// The listener is replaced on every bind, so a recycled button always acts for its current
		// position.
		if(isFrom.equals("result"))
		{
			holder.btnSetDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be an Activity, because the tap finishes it right after
					// posting the chosen site.
					Event event = new Event("event_set_default", list.get(position));
					EventBus.getDefault().post(event);
					((Activity)context).finish();
				}
			});
		}
		else
		{
			// Captured as final so the listener can restyle this exact button immediately, before
			// any reload of the list.
			final Button btn = holder.btnSetDefault;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bundle's "default" flag is the opposite of the Site's current
					// isIsdefault, that is, the state being requested. The Site object itself is
					// not updated here, so its flag still reflects the old state.
					Bundle bundle = new Bundle();
					//切换默认模版，并发送模版参数
					if(list.get(position).isIsdefault())
					{
						btn.setBackgroundResource(R.drawable.bg_follow);
						btn.setText(context.getString(R.string.set_default));
						bundle.putSerializable("site", list.get(position));
						bundle.putBoolean("default", false);
					}
					else
					{
						btn.setBackgroundResource(R.drawable.bg_cancel_follow);
						btn.setText(context.getString(R.string.cancel_default));
						bundle.putSerializable("site", list.get(position));
						bundle.putBoolean("default", true);
					}
					Event event = new Event("event_adapter_set_default", bundle);
					EventBus.getDefault().post(event);
					// Stores the tap time in the shared static CommonConstants.spaceTime.
					CommonConstants.spaceTime = System.currentTimeMillis();
				}
			});
		}
		return convertView;
	}

	private class ModeHolder
	{
		ImageView ivLogo;
		TextView tvName;
		LinearLayout llStar;
		Button btnSetDefault;
	}
}
