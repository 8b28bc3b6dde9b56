/*
 * Plain holder pairing a name with a Double value; both start null until set.
 */
package com.telribex.nft;

public class NamedValue
{
    private String name = null;
    private Double value;

    public String getName()
    {
        return this.name;
    }

    public void setValue(Double value)
    {
    	this.value = value;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Double getValue()
    {
        return this.value;
    }
}
