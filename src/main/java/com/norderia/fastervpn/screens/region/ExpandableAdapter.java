/*
 * Binds a list of Country groups, each holding its Server children, to an expandable list view,
 * and reports row taps and arrow taps back to an ExpandableListener. Group and child rows come
 * from the item_country and item_server layouts, are reused when the list passes in a convertView,
 * and are rebound in full on every call. Country and server rows both pass the item's selected
 * flag to clickItem; country rows use a child position of -1.
 */
package com.norderia.fastervpn.screens.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norderia.fastervpn.R;
import com.norderia.fastervpn.model.Country;
import com.norderia.fastervpn.model.Server;
import com.norderia.fastervpn.utils.Utility;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * The list handed to the constructor, kept by reference; group and child counts are read from
     * it on each call.
     */
    private List<Country> countries;
    private ExpandableListener mExpandableListener;

    ExpandableAdapter(Context context, ExpandableListener expandableListener, List<Country> arrayList) {
        this.mContext = context;
        this.countries = arrayList;
        this.mExpandableListener = expandableListener;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return this.countries.get(groupPosition).getServers().get(childPosition);
    }

    /**
     * Ids are just positions, so a child's id is unique only within its group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Server server = (Server) getChild(groupPosition, childPosition);
        // Inflate only when there is no recycled row; the lookups and bindings below run every
        // time so a reused row shows the current server.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_server, null);
        }

        TextView tvName = convertView.findViewById(R.id.tvName);
        ImageView ivFlag = convertView.findViewById(R.id.ivFlag);
        ImageView ivStatus = convertView.findViewById(R.id.ivStatus);
        ImageView ivLatency = convertView.findViewById(R.id.ivLatency);

        // Row text is city and id joined by a space, for example city "Paris" with id 3 gives
        // "Paris 3".
        tvName.setText(server.getCity() + " " + server.getId());
        ivFlag.setImageDrawable(Utility.getDrawable(mContext, "ic_" + server.getLocale()));
        // Drawables are found by name: a latency of 2 gives "ic_latency_2", and the locale is
        // prefixed with "ic_" for the flag.
        ivLatency.setImageDrawable(Utility.getDrawable(mContext, "ic_latency_" + server.getLatency()));
        if (server.isSelected()) {
            ivStatus.setImageResource(R.drawable.ic_selected);
        } else {
            ivStatus.setImageResource(R.drawable.ic_not_selected);
        }
        // The listener is replaced on each bind so it carries this row's positions and selected
        // state, not those of the row's earlier use.
        convertView.setOnClickListener((View v) -> {
            this.mExpandableListener.clickItem(groupPosition, childPosition, server.isSelected());
        });

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return this.countries.get(groupPosition).getServers().size();
    }

    public Object getGroup(int groupPosition) {
        return this.countries.get(groupPosition);
    }

    public int getGroupCount() {
        return this.countries.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        Country country = (Country) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.item_country, null);
            }
        }
        TextView tvName = convertView.findViewById(R.id.tvName);
        ImageView ivFlag = convertView.findViewById(R.id.ivFlag);
        ImageView ivArrow = convertView.findViewById(R.id.ivArrow);
        ImageView ivStatus = convertView.findViewById(R.id.ivStatus);
        RelativeLayout rlArrow = convertView.findViewById(R.id.rlArrow);
        // A country with no servers has nothing to expand, so its arrow area is hidden.
        if (country.getServers().isEmpty()) {
            rlArrow.setVisibility(View.GONE);
        } else {
            rlArrow.setVisibility(View.VISIBLE);
        }
        tvName.setText(country.getName());
        ivFlag.setImageDrawable(Utility.getDrawable(this.mContext, "ic_" + country.getLocale()));
        if (isExpanded) {
            ivArrow.setImageResource(R.drawable.ic_bottom);
        } else {
            ivArrow.setImageResource(R.drawable.ic_right);
        }
        if (country.isSelected()) {
            ivStatus.setImageResource(R.drawable.ic_selected);
        } else {
            ivStatus.setImageResource(R.drawable.ic_not_selected);
        }
        // Tapping the row itself reports childPosition -1, marking a country rather than a server.
        convertView.setOnClickListener((View v) -> {
            this.mExpandableListener.clickItem(groupPosition, -1, country.isSelected());
        });
        // isExpanded is the state at bind time; the listener decides from it whether to expand or
        // collapse the group.
        ivArrow.setOnClickListener((View v) -> {
            this.mExpandableListener.expandGroupEvent(groupPosition, isExpanded);
        });

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Callbacks to the screen that owns the list; the adapter only reports taps and changes no
     * selection or expand state itself.
     */
    interface ExpandableListener {
        void clickItem(int groupPosition, int childPosition, boolean isSelected);

        void expandGroupEvent(int groupPosition, boolean isExpanded);
    }

}
