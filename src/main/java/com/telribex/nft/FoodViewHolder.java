/*
 * Caches the description text and image views of one FoodListAdapter row, stored as the row's tag.
 */
package com.telribex.nft;

import android.widget.ImageView;
import android.widget.TextView;

class FoodViewHolder
{
    final FoodListAdapter adapter;
    TextView description;
    ImageView imageView;
    
    FoodViewHolder(FoodListAdapter foodListAdapter)
    {
        super();
        adapter = foodListAdapter;
    }

}
