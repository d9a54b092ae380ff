/*
 * Binds Press messages to list rows showing a date, title, source site, logo and a red dot. Each
 * row reads one Press from the list. Its creation-date string goes through Utils.String2Long and
 * is reformatted as a year-month-day date, and its logo is fetched via Utils.showRemote with
 * loading and failure placeholders. The adapter keeps the caller's list by reference, so changes
 * to that list show only after notifyDataSetChanged is called.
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
import com.evlerio.zyb.bean.Press;
import com.evlerio.zyb.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 界面：消息提醒和今日动态
 * 功能：适配器：为每个info位置设置对应的界面信息
 */
public class DynamicAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<Press> list;
	private Context context;

	public DynamicAdapter(Context context, ArrayList<Press> list)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DynamicHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_dynamic, null);
			holder = new DynamicHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_item_dynamic_logo);
			holder.ivRedDot = (ImageView) convertView.findViewById(R.id.iv_item_dynamic_red_dot);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_dynamic_date);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_dynamic_title);
			holder.tvSource = (TextView) convertView.findViewById(R.id.tv_item_dynamic_source);
			convertView.setTag(holder);
		}
		else
			holder = (DynamicHolder) convertView.getTag();
		// A new formatter is built on each call, and it prints in the device's default time zone;
		// for example, a millisecond value for midnight UTC can print as the previous day in a
		// zone west of UTC.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
        long createTime = 0;
		// A parse failure leaves createTime at 0, so the row shows the epoch date (1970-01-01 in UTC)
		// rather than crashing.
		try {
			createTime = Utils.String2Long(list.get(position).getCreateDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tvDate.setText(sdf.format(new Date(createTime)));
		holder.tvTitle.setText(list.get(position).getMessageTitle());
		// The dynamic_source string is a format pattern that receives the site name as its
		// argument.
		holder.tvSource.setText(String.format(context.getString(R.string.dynamic_source), list.get(position).getSiteName()));
		// Visibility is set in both branches so a recycled row never keeps the dot of a previous
		// item; the dot shows only when isState() is true.
		if(list.get(position).isState())
			holder.ivRedDot.setVisibility(View.VISIBLE);
		else
			holder.ivRedDot.setVisibility(View.GONE);
		//显示网络图片
		Utils.showRemote(context, holder.ivLogo, list.get(position).getMessageImage(), R.drawable.img_cleck_load, R.drawable.img_load_fail);
		return convertView;
	}

	private class DynamicHolder
	{
		ImageView ivLogo, ivRedDot;
		TextView tvDate, tvTitle, tvSource;
	}
}
