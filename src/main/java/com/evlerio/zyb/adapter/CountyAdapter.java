/*
 * Lists county names and highlights the one matching the selected name, defaulting the selection
 * to the whole-city entry when none is given. The selection is fixed at construction, so changing
 * it means building a new adapter.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.zyb.R;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.StringUtils;

public class CountyAdapter extends BaseAdapter {
	private ArrayList<String> countyNames;
	private LayoutInflater mInflater;
	private String selectName;
	private Context context;
    public CountyAdapter(Context context, ArrayList<String> countyNames, String selectName){
    	this.context = context;
    	this.countyNames=countyNames;
    	// An empty selectName falls back to the whole_city string; for example, passing ""
    	// highlights the row whose name equals that string.
    	if(StringUtils.isEmpty(selectName))
    		selectName = context.getString(R.string.whole_city);
    	this.selectName=selectName;
    	mInflater=LayoutInflater.from(context);
    }
	@Override
	public int getCount() {
		return countyNames.size();
	}

	@Override
	public Object getItem(int position) {
		return countyNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if(convertView == null)
		{
			itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_county, null);
			itemHolder.tvcountyName=(TextView) convertView.findViewById(R.id.tv_county_name);
			convertView.setTag(itemHolder);
		}
		else 
		{
			itemHolder =(ItemHolder) convertView.getTag();
		}
		String county=countyNames.get(position);
		itemHolder.tvcountyName.setText(county);
		// Both branches set a background because rows are recycled; without the white reset, a
		// reused row could keep the highlight of another county.
		if(selectName.equals(countyNames.get(position))){
			//选中项高亮背景
			itemHolder.tvcountyName.setBackgroundResource(R.color.emphasize_color);
		}else 
		itemHolder.tvcountyName.setBackgroundResource(R.color.white);
		return convertView;
	}
	private class ItemHolder{
		TextView tvcountyName;
	}
}
