/*
 * Caches the three text columns of one SimpleListAdapter row, stored as the row's tag.
 */
package com.telribex.nft;

import android.widget.TextView;

class SimpleRowHolder
{
    final SimpleListAdapter adapter;
    TextView first;
    TextView second;
    TextView third;
    
    SimpleRowHolder(SimpleListAdapter simpleListAdapter)
    {
        super();
        adapter = simpleListAdapter;
    }
}
