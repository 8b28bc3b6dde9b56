/*
 * Plain holder for one food's code, energy, food id and name; every field starts null until its
 * setter is called.
 */
package com.telribex.nft;

public class NutritionRecord {
    private String code;
    private Double energy;
    /**
     * Food id is a boxed Long, so it can be null when unset.
     */
    private Long foodId;
    private String name = null;

    public String getName() {
        return this.name;
    }

    public void setEnergy(Double energy) {
        this.energy = energy;
    }

    public void setFoodId(Long foodId) {
        this.foodId = foodId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getEnergy() {
        return this.energy;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getFoodId() {
        return this.foodId;
    }
}
