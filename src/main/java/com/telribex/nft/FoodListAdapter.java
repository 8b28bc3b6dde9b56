/*
 * Feeds a ListView with FoodItem rows, each showing the item's name and image. getView reuses the
 * recycled row when one is given, reading its FoodViewHolder from the view tag, and otherwise
 * inflates food_dialogue and attaches a new holder.
 */
package com.telribex.nft;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FoodListAdapter extends BaseAdapter
{
	
	/**
	 * Every element must be a FoodItem; getView casts without checking.
	 */
	public ArrayList items;
	Activity activity;
	
	public FoodListAdapter(Activity activity, ArrayList items)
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
	    return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    View rowView;
	    LayoutInflater inflater = activity.getLayoutInflater();
	
        /* Assemble the row view as it should appear */
        rowView = convertView;
        FoodViewHolder holder = null;
        // Only freshly inflated rows get a holder here; a recycled row must carry the holder set
        // in this branch, or the cast below fails.
        if (null == rowView)
        {
            rowView = inflater.inflate(R.layout.food_dialogue, null);
            holder = new FoodViewHolder(this);
            holder.description = (TextView) rowView.findViewById(R.id.food_description);
            holder.imageView = (ImageView) rowView.findViewById(R.id.food_img);
            rowView.setTag(holder);
        }
        else
        {
         	holder = (FoodViewHolder) rowView.getTag();
        }

        /* Update the contents of the row view */
        FoodItem item = (FoodItem) (items.get(position));

        holder.description.setText(item.getName());
        // A null image clears the ImageView, so a recycled row does not keep the previous item's
        // picture.
        holder.imageView.setImageDrawable(item.getImage());

        /* Return the row view */
        return rowView;

	}

}
