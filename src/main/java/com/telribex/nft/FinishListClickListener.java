/*
 * Finishes the meal list and hands its four parallel lists to FoodDbActivity.
 */
package com.telribex.nft;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Saves the meal list as a record file and opens FoodDbActivity with the four lists to total.
 */
class FinishListClickListener implements View.OnClickListener {
    final MainActivity activity;

    FinishListClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Runs before exportRecord and before the lists are bundled below.
        activity.refreshLists();
        activity.exportRecord();

        Bundle foodListBundle = new Bundle();
        // FoodDbActivity must read these lists with the same four keys, from inside the "Final
        // Food List" extra.
        foodListBundle.putStringArrayList("index", activity.indexList);
        foodListBundle.putStringArrayList("mass", activity.massList);
        foodListBundle.putStringArrayList("name_arr", activity.itemList);
        foodListBundle.putStringArrayList("foodid", activity.foodIdList);

        Intent intent = new Intent(activity, FoodDbActivity.class);
        intent.putExtra("Final Food List", foodListBundle);
        activity.startActivity(intent);
    }
}
