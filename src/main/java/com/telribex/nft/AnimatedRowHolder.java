/*
 * Holds the four text columns and delete icon of one AnimatedListAdapter row, plus the adapter
 * that created it.
 */
package com.telribex.nft;

import android.widget.ImageView;
import android.widget.TextView;

class AnimatedRowHolder
{
    final AnimatedListAdapter adapter;
    TextView first;
    TextView second;
    TextView third;
    TextView fourth;
    ImageView deleteIcon;
    
    AnimatedRowHolder(AnimatedListAdapter animatedListAdapter)
    {
        super();
        adapter = animatedListAdapter;
    }
}
