/*
 * Feeds a ListView with rows of three text columns taken from HashMaps. getView reuses a recycled
 * row and its SimpleRowHolder tag when given one, otherwise inflates listview_row2 and attaches a
 * new holder, then sets the texts from the First, Second and Third keys.
 */
package com.telribex.nft;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleListAdapter extends BaseAdapter
{
	
	/**
	 * Each element must be a HashMap whose three keys hold CharSequence values; the casts are
	 * unchecked.
	 */
	public ArrayList items;
	Activity activity;
	
	public SimpleListAdapter(Activity activity, ArrayList items)
	{
	    super();
	    this.activity = activity;
	    this.items = items;
	}
	
	@Override
	public int getCount()
	{
	    return items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
	    return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
	    // Every row reports id 0.
	    return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    View rowView;
	    LayoutInflater inflater = activity.getLayoutInflater();
	
        /* Assemble the row view as it should appear */
        rowView = convertView;
        SimpleRowHolder holder = null;
        if (null == rowView)
        {
            rowView = inflater.inflate(R.layout.listview_row2, null);
            holder = new SimpleRowHolder(this);
            holder.first = (TextView) rowView.findViewById(R.id.FirstText);
            holder.second = (TextView) rowView.findViewById(R.id.SecondText);
            holder.third = (TextView) rowView.findViewById(R.id.ThirdText);
            rowView.setTag(holder);
        }
        else
        {
         	holder = (SimpleRowHolder) rowView.getTag();
        }

        /* Update the contents of the row view */
        HashMap map = (HashMap) (items.get(position));
        // All three columns are set on every call, so a recycled row never shows the previous
        // item's text.
        holder.first.setText((CharSequence) map.get("First"));
        holder.second.setText((CharSequence)map.get("Second"));
        holder.third.setText((CharSequence)map.get("Third"));

        /* Return the row view */
        return rowView;

	}

}
