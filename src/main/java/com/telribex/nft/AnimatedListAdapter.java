/*
 * Feeds a ListView with rows built from HashMaps, each showing four text columns and a delete
 * icon. getView inflates a fresh row on every call, styles row 0 as a blue header, then sets the
 * texts, shows or hides the shaking delete icon and turns selected rows red.
 */
package com.telribex.nft;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimatedListAdapter extends BaseAdapter
{
	
	/**
	 * Each element must be a HashMap with CharSequence values under First to Fourth and String
	 * values under visibility and selected; the casts are unchecked.
	 */
	public ArrayList items;
	Activity activity;
	
	/**
	 * Loaded once and set on every shown delete icon, so all shaking icons share one animation.
	 */
	private Animation shakeAnimation;
	public AnimatedListAdapter(Activity activity, ArrayList items)
	{
	    super();
	    this.activity = activity;
	    this.items = items;
	    shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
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
	    View rowView = null;
	    LayoutInflater inflater = activity.getLayoutInflater();
	
        /* Assemble the row view as it should appear */
            rowView = inflater.inflate(R.layout.listview_row, null);
                
            // convertView is not reused, so each row starts from the layout's default colours
            // before the header styling below.
            AnimatedRowHolder holder = new AnimatedRowHolder(this);
            holder.first = (TextView) rowView.findViewById(R.id.FirstText);
            holder.second = (TextView) rowView.findViewById(R.id.SecondText);
            holder.third = (TextView) rowView.findViewById(R.id.ThirdText);
            holder.fourth = (TextView) rowView.findViewById(R.id.FourthText);
            holder.deleteIcon = (ImageView) rowView.findViewById(R.id.delete_img);

            rowView.setTag(holder);

        /* Update the contents of the row view */
        HashMap map = (HashMap) (items.get(position));

        // The first row is the header row
        if (position == 0)
        {
        	holder.deleteIcon.setVisibility(View.INVISIBLE);
        	holder.first.setBackgroundResource(R.color.r_blue);
            holder.second.setBackgroundResource(R.color.r_blue);
            holder.third.setBackgroundResource(R.color.r_blue);
            holder.fourth.setBackgroundResource(R.color.r_blue);

            holder.first.setTextColor(Color.WHITE);
            holder.second.setTextColor(Color.WHITE);
            holder.third.setTextColor(Color.WHITE);
            holder.fourth.setTextColor(Color.WHITE);
        }

        holder.first.setText((CharSequence) map.get("First"));
        holder.second.setText((CharSequence)map.get("Second"));
        holder.third.setText((CharSequence)map.get("Third"));
        holder.fourth.setText((CharSequence)map.get("Fourth"));

        // Any value other than invisible, ignoring case, shows the shaking icon and hides the
        // first column, even on the header row.
        if (((String) map.get("visibility")).equalsIgnoreCase("invisible"))
        {
        	holder.deleteIcon.clearAnimation();
        	holder.deleteIcon.setVisibility(View.INVISIBLE);
        	holder.first.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.first.setVisibility(View.INVISIBLE);
            holder.deleteIcon.setAnimation(shakeAnimation);
        }

        // This runs after the header styling, so a selected row 0 ends with red rather than white
        // text.
        if (((String) map.get("selected")).equalsIgnoreCase("selected"))
        {
            holder.first.setTextColor(Color.RED);
            holder.second.setTextColor(Color.RED);
            holder.third.setTextColor(Color.RED);
            holder.fourth.setTextColor(Color.RED);
     	}
        /* Return the row view */
        return rowView;

	}

}
