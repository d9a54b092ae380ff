package com.evlerio.zyb.adapter;

import android.content.Context;

import com.evlerio.zyb.bean.Category;
import com.evlerio.zyb.bean.Event;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * One cell per sub-category in the Nearby tab's category list; a tap posts Event
 * "event_nearby_category" with the Category, which NearbyFragment turns into a query.
 */
public class NearbyCategoryDetailAdapter extends CategoryDetailAdapter {

	public NearbyCategoryDetailAdapter(Context context, ArrayList<Category> list) {
		super(context, list);
	}

	@Override
	protected void onCategoryClick(Category category) {
		// Replaces the parent's activity start; the flag string must match the one the subscriber
		// checks.
		EventBus.getDefault().post(new Event("event_nearby_category", category));
	}
}
