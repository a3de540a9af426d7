/*
 * Pairs a Unit with a number kept as text; getFloatValue and getDoubleValue parse that text on
 * every call and throw if it is null or not numeric.
 */
package com.elreNia.base;

public class CalculatedEntity {
	
	private Unit unit; 
	private String value;
	
	public Unit getUnit() {
		return unit;
	}

	public String getValue() {
		return value;
	}
	
	public float getFloatValue(){
		return Float.parseFloat(value);
	}

	public double getDoubleValue(){
		return Double.parseDouble(value);
	}

	public CalculatedEntity(Unit unit, String value){
		this.unit = unit;
		this.value = value;
		
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
