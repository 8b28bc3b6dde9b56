/*
 * Holds the sub-category list and the food-item list of one category-items load and returns them
 * as given; the no-argument constructor leaves both null.
 */
package com.telribex.nft;

import java.util.ArrayList;

public class CategoryItemsResult {

	private ArrayList subCategories = null;
	private ArrayList foodItems = null;
	
	public CategoryItemsResult() {
	}

	public CategoryItemsResult(ArrayList subCategories, ArrayList foodItems) {
		this.subCategories = subCategories;
		this.foodItems = foodItems;
	}
	
	public ArrayList getSubCategories() {
		return(subCategories);
	}

	public ArrayList getFoodItems() {
		return(foodItems);
	}
}
