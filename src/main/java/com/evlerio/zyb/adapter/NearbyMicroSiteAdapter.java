/*
 * Shows nearby sites in a list. Each row has a remotely loaded logo, the site name, its category
 * name and a distance text. The site's distance value is converted by the shared MapDistance
 * instance, then inserted into a localized format string. Rows are recycled through a holder kept
 * in the view tag, and every field is rewritten on each bind.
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
import com.evlerio.zyb.bean.Site;
import com.evlerio.zyb.util.MapDistance;
import com.evlerio.zyb.util.Utils;

import java.util.ArrayList;

public class NearbyMicroSiteAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Site> microSites;
    private LayoutInflater mInflater;

    public NearbyMicroSiteAdapter(Context context, ArrayList<Site> microSites) {
        super();
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing; a non-null
        // list is kept by reference.
        this.microSites = microSites == null ? new ArrayList<Site>() : microSites;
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
        ItemHolder holder = null;
        // Views are inflated and looked up only when no recycled row is offered; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = mInflater.inflate(R.layout.item_nearby_micro_site, null);
            holder.imvSiteLogo = (ImageView) convertView.findViewById(R.id.imv_site_logo);
            holder.tvSiteName = (TextView) convertView.findViewById(R.id.tv_site_name);
            holder.tvSiteCategory = (TextView) convertView.findViewById(R.id.tv_site_category);
            holder.tvSiteDistance = (TextView) convertView.findViewById(R.id.tv_site_distance);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        String imgUrl = microSites.get(position).getLogo();
        // Logo, name, category and distance are all set on every bind, so a recycled row never
        // keeps the previous site's values.
        Utils.showRemote(context, holder.imvSiteLogo, imgUrl,
                R.drawable.img_cleck_load, R.drawable.img_load_fail);

        holder.tvSiteName.setText(microSites.get(position).getName());
        holder.tvSiteCategory.setText(microSites.get(position).getCategoryName());
        // The raw distance from the site is passed through MapDistance.trans, and the resulting
        // string fills the placeholder in the site_distance resource via String.format.
        String distance = MapDistance.getInstance().trans(microSites.get(position).getDistace());
        holder.tvSiteDistance.setText(String.format(context.getString(R.string.site_distance), distance));

        return convertView;
    }

    /**
     * Caches the four child views so findViewById runs only once per inflated row.
     */
    private class ItemHolder {
        ImageView imvSiteLogo;
        TextView tvSiteName;
        TextView tvSiteCategory;
        TextView tvSiteDistance;
    }
}
