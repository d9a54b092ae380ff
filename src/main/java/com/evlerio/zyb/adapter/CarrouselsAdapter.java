package com.evlerio.zyb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of the home banner. With more than one banner the pager is endless: the count is
 * Integer.MAX_VALUE and page n shows banner n % size. HomeFragment adds two or three banners a
 * second time, so the three pages a ViewPager keeps never need the same ImageView twice. The
 * ImageViews carry their own click listeners.
 */
public class CarrouselsAdapter extends PagerAdapter {

	private ArrayList<ImageView> list;

	public CarrouselsAdapter(ArrayList<ImageView> list) {
		// The list is kept, not copied; after changing it, call notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		// With one banner or none, the count is the real size, 0 or 1, and nothing scrolls.
		return list.size() > 1 ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three banners, page 7 shows banner 7 % 3 = 1.
		ImageView iv = list.get(position % list.size());
		// The same ImageView comes back for later pages; it must leave its old place first.
		ViewGroup parent = (ViewGroup) iv.getParent();
		if (parent != null) {
			parent.removeView(iv);
		}
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
