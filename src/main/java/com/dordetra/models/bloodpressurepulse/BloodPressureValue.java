/*
 * Pairs an integer pressure with its unit. MMHG is the only unit, so the unit-aware getter never
 * converts anything.
 */
package com.dordetra.models.bloodpressurepulse;

import java.io.Serializable;

public class BloodPressureValue implements Serializable {

	/* Variables */
	public enum BloodPressureUnit {
		MMHG
	};

	private BloodPressureUnit unit;
	private int value;

	/* Constructors */
	public BloodPressureValue() {
	}

	/**
	 * Takes the value first and the unit second, which is the reverse of PulseValue's constructor.
	 */
	public BloodPressureValue(int bloodPressureValue, BloodPressureUnit bloodPressureUnit) {
		this.value = bloodPressureValue;
		this.unit = bloodPressureUnit;
	}

	/* Getters & Setters */
	public BloodPressureUnit getUnit() {
		return unit;
	}

	public void setUnit(BloodPressureUnit unit) {
		this.unit = unit;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/* Methods */
	public int getValue(BloodPressureUnit unit) {
		// If the unit asked for matches the stored one, the value comes back. Any other case
		// throws, including a stored unit that is null. A null argument throws
		// NullPointerException from equals.
		if (unit.equals(this.unit))
			return value;
		else
			throw new RuntimeException("BloodPressureUnit = " + unit + " Error of conversion");
	}

	public void setValue(BloodPressureUnit unit, int value) {
		this.unit = unit;
		this.value = value;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("- BloodPressureValue -\n");
		sb.append("value: " + value + "\n");
		sb.append("unit : " + unit + "\n");
		return sb.toString();
	}

}
