package com.telribex.nft;

/**
 * Gives FinishOnClickListener the activity to finish, as database.context.
 */
class DialogOwner {
    final FoodDbActivity database;

    DialogOwner(FoodDbActivity database) {
        super();
        this.database = database;
    }
}
