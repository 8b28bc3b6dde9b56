/*
 * Holds one food's name, optional image, energy value, weight and selection flag for display in
 * lists such as FoodListAdapter.
 */
package com.telribex.nft;

import android.graphics.drawable.Drawable;

public class FoodItem {
    private String name;
    private int index;
    private float weight;

    /**
     * Image stays null and selected false unless a constructor or setter supplies them; energy
     * stays null and weight 0.
     */
    private Drawable   image = null;
    private Double 	 energy;
    private boolean  selected = false;
    public FoodItem(String name) {
        this.name = name;
    }

    /**
     * Name is the only value every constructor sets, and no setter changes it afterwards.
     */
    public FoodItem(String name, Drawable image) {
        this.name = name;
        this.image = image;
    }

    public FoodItem(String name, Drawable image, Double energy, boolean selected) {
        this.name = name;
        this.image = image;
        this.energy = energy;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void   setWeight(float w) {
        weight = w;
    }

    public void setImage(Drawable image)
    {
    	this.image = image;
    }

    public void setEnergy(Double energy)
    {
    	this.energy = energy;
    }

    public void setSelected(boolean selected)
    {
    	this.selected = selected;
    }

    public Drawable getImage()
    {
    	return image;
    }

    public int getIndex()
    {
    	return index;
    }

    public float getWeight() {
        return weight;
    }

    public Double getEnergy()
	{
		return energy;
	}
}
