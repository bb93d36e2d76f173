/*
 * Pairs an integer pulse rate with its unit. BPM is the only unit, so the unit-aware getter only
 * ever returns the stored unit.
 */
package com.dordetra.models.bloodpressurepulse;

import java.io.Serializable;

public class PulseValue implements Serializable {

    /* Variables */
    public enum PulseUnit {
        BPM
    };

    private PulseUnit unit;
    private int value;

    /* Constructors */
    public PulseValue() {
    }

    /**
     * Takes the unit first and the value second, which is the reverse of BloodPressureValue's
     * constructor.
     */
    public PulseValue(PulseUnit pulseUnit, int pulseValue) {
        this.unit = pulseUnit;
        this.value = pulseValue;
    }

    /* Getters & Setters */
    public PulseUnit getUnit() {
        return unit;
    }

    public void setUnit(PulseUnit unit) {
        this.unit = unit;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /* Methods */
    public int getValue(PulseUnit unit) {
        // If the unit asked for matches the stored one, the value comes back. Anything else
        // throws, including a stored unit that is null. A null argument throws
        // NullPointerException from equals.
        if (unit.equals(this.unit))
            return value;
        else
            throw new RuntimeException("PulseUnit = " + unit + " Error of conversion");
    }

    public void setValue(PulseUnit unit, int value) {
        this.unit = unit;
        this.value = value;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("- PulseValue -\n");
        sb.append("value: " + value + "\n");
        sb.append("unit:  " + unit + "\n");
        return sb.toString();
    }

}
