/*
 * Supplies centred, fixed-size TextViews for a popup list of the given type strings, each as wide
 * as the popwidth passed in.
 */
package com.evlerio.zyb.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.zyb.R;

import org.kymjs.kjframe.utils.DensityUtils;

public class CategoryPopAdapter extends BaseAdapter {

	private Context context;
    private int popwidth;
    private TextView tv;
    private String[] types;

    public CategoryPopAdapter(Context context, String[] types, int popwidth) {

    	this.popwidth=popwidth;
        this.context = context;
        this.types=types;
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is not reused; the tv field only
        // holds the last one created.
        tv = new TextView(context);
        tv.setWidth(popwidth);
        tv.setText(types[position]);
        // The tag carries the type string, so a click handler can read the chosen value straight
        // from the view.
        tv.setTag(types[position]);
        tv.setPadding(2, 2, 2, 2);
        tv.setTextSize(16);
        // The height is 25 dp converted to pixels for the screen density.
        tv.setHeight(DensityUtils.dip2px(context, 25));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(R.color.axiliary_color));
        return tv;
    }
}
