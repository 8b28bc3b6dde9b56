package com.telribex.nft;

/**
 * Holds one nutrition entry. The code is set but never read back here.
 */
public class NutritionRecord {
    private String code;
    private Double weight;
    private Long count;
    private String name = null;

    public String getName() {
        return this.name;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getWeight() {
        return this.weight;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getCount() {
        return this.count;
    }
}
