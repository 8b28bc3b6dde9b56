/*
 * Carries one food's description, barcode, ids, picture source, mass and nutrient amounts.
 * FoodDetailLoader reads mass and searchFoodId from it and then fills the other fields in place.
 * Every float field starts at 0 and every object field at null until set.
 */
package com.telribex.nft;

public class FoodNutritionInfo {
	private float energy = 0;;
	/**
	 * FoodDetailLoader scales nutrients by mass/100 when it parses them, so setMass must be called
	 * before the load starts. While mass is still 0, every scaled nutrient is stored as 0 and only
	 * energy keeps its served value.
	 */
	private float mass = 0;
	private float water = 0;;
	private String description = null;
	private String barcode = null;
	/**
	 * A boxed Double that stays null until set. FoodDetailLoader unboxes it for an id search,
	 * which throws if it was never set.
	 */
	private Double searchFoodId;
	/**
	 * Defaults to 0 and is filled only from a barcode answer that carries a foodId tag.
	 */
	private int foodId;
	private String picSource;
	private float cholesterol;
	private float protein;
	private float fat;
	private float sugar;
	private float carbohydrate;
	private float fiber;
	private float calcium;
	private float potassium;
	private float iron;
	private float sodium;
	private float vitaminC ;
	private float vitaminB6;
	private float vitaminB12;
	private float vitaminAIu;
	private float vitaminARae;
	private float vitaminE;
	private float fatSaturated;
	private float fatMonounsaturated;
	private float fatPolyunsaturated;
	/**
	 * Only the description is set; the mass stays 0 until setMass is called.
	 */
	public FoodNutritionInfo(String description) {
		this.description = description;
	}
	/**
	 * Leaves every field at its default: description and barcode null, all amounts 0.
	 */
	public FoodNutritionInfo() {
		this.description = null;
	}
	public String getDescription() {
		return(description);
	}
	/**
	 * Stores the value as given; the loader has already scaled it, except when mass was 0.
	 */
	public void setEnergy(float energy) {
		this.energy = energy;
	}
	/**
	 * Accepts null, in which case getSearchFoodId later returns null.
	 */
	public void setSearchFoodId(Double searchFoodId) {
		this.searchFoodId = searchFoodId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public float getEnergy() {
		return(energy);
	}
	public void setWater(float water) {
		this.water = water;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getFoodId() {
		return foodId;
	}

	/**
	 * Set by FoodDetailLoader when a barcode answer names the food; an id search never sets it.
	 */
	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}

	public void setPicSource(String picSource) {
		this.picSource= picSource;
	}
	public void setProtein(float protein) {
		this.protein = protein;
	}
	public float getWater() {
		return(water);
	}
	/**
	 * Holds the total fat from the served lipidTotal value, apart from the three fat kinds.
	 */
	public void setFat(float fat) {
		this.fat = fat;
	}
	public float getProtein() {
		return(protein);
	}
	public void setSugar(float sugar) {
		this.sugar = sugar;		
	}
	public float getFat() {
		return(fat);
	}
	public void setCarbohydrate(float carbohydrate) {
		this.carbohydrate = carbohydrate;		
	}
	public float getSugar() {
		return(sugar);
	}
	public void setFiber(float fiber) {
		this.fiber = fiber;		
	}
	public float getCarbohydrate() {
		return(carbohydrate);
	}
	public void setCalcium(float calcium) {
		this.calcium = calcium;		
	}
	public float getFiber() {
		return(fiber);
	}
	public void setPotassium(float potassium) {
		this.potassium = potassium;		
	}
	public float getCalcium() {
		return(calcium);
	}
	public void setIron(float iron) {
		this.iron = iron;
	}
	public float getPotassium() {
		return(potassium);
	}	
	public void setSodium(float sodium) {
		this.sodium = sodium;
	}
	public float getIron() {
		return(iron);
	}
	public void setVitaminC(float vitaminC ) {
		this.vitaminC  = vitaminC ;
	}
	public float getSodium() {
		return(sodium);
	}
	public void setVitaminB6(float vitaminB6) {
		this.vitaminB6 = vitaminB6;
	}
	public float getVitaminC() {
		return(vitaminC);
	}
	public void setVitaminB12(float vitaminB12) {
		this.vitaminB12 = vitaminB12;
	}
	public float getVitaminB6() {
		return(vitaminB6);
	}
	public void setVitaminAIu(float vitaminAIu) {
		this.vitaminAIu = vitaminAIu;
	}
	public float getVitaminB12() {
		return(vitaminB12);
	}
	public void setVitaminARae(float vitaminARae) {
		this.vitaminARae = vitaminARae;
	}
	public float getVitaminAIu() {
		return(vitaminAIu);
	}
	public void setVitaminE(float vitaminE) {
		this.vitaminE = vitaminE;
	}
	public float getVitaminARae() {
		return(vitaminARae);
	}
	public void setFatSaturated(float fatSaturated) {
		this.fatSaturated = fatSaturated;
	}
	public float getVitaminE() {
		return(vitaminE);
	}
	public void setFatMonounsaturated(float fatMonounsaturated) {
		this.fatMonounsaturated = fatMonounsaturated;
	}
	public float getFatSaturated() {
		return(fatSaturated);
	}
	public void setFatPolyunsaturated(float fatPolyunsaturated) {
		this.fatPolyunsaturated = fatPolyunsaturated;
	}
	public float getFatMonounsaturated() {
		return(fatMonounsaturated);
	}
	public void setCholesterol(float cholesterol) {
		this.cholesterol = cholesterol;
	}
	public float getFatPolyunsaturated() {
		return(fatPolyunsaturated);
	}
	/**
	 * Must be set before a detail load, since the loader scales the nutrients it parses by this
	 * value.
	 */
	public void setMass(float mass) {
		this.mass = mass;
	}
	public float getCholesterol() {
		return(cholesterol);
	}
	/**
	 * Null until set, and the barcode search sends it through Uri.encode into the request path.
	 */
	public String getBarcode() {
		return barcode;
	}
	/**
	 * May return null if setSearchFoodId was never called or was given null.
	 */
	public Double getSearchFoodId() {
		return searchFoodId;
	}
	/**
	 * The scale factor FoodDetailLoader reads for every nutrient, dividing it by 100.
	 */
	public float getMass() {
		return(mass);
	}
}
