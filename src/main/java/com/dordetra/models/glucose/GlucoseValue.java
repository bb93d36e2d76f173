/*
 * Holds a glucose amount as a BigDecimal in mg/dL or mmol/L, with an optional factor that lets
 * getValue(unit) convert between the two. The factor is set separately, by its own constructor or
 * setter, and only conversion reads it.
 */
package com.dordetra.models.glucose;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class GlucoseValue implements Serializable {

    /* Variables */
    public enum GlucoseUnit {
        MG_DL, MMOL_L
    };

    private GlucoseUnit unit;
    private BigDecimal value;
    /**
     * Gives mg/dL per mmol/L. While it is null, only reads in the stored unit succeed.
     */
    private BigDecimal mmolToMgdlFactor;

    /* Constructors */
    public GlucoseValue() {
    }

    public GlucoseValue(GlucoseUnit glucoseUnit, BigDecimal glucoseValue) {
        this.unit = glucoseUnit;
        this.value = glucoseValue;
    }

    public GlucoseValue(BigDecimal mmolToMgdlFactor) {
        this.mmolToMgdlFactor = mmolToMgdlFactor;
    }

    /* Getters & Setters */
    public BigDecimal getMmolToMgdlFactor() {
        return mmolToMgdlFactor;
    }

    public void setMmolToMgdlFactor(BigDecimal mmolToMgdlFactor) {
        this.mmolToMgdlFactor = mmolToMgdlFactor;
    }

    public GlucoseUnit getUnit() {
        return unit;
    }

    public void setUnit(GlucoseUnit unit) {
        this.unit = unit;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    /* Methods */
    public BigDecimal getValue(GlucoseUnit unit) {
        // A matching unit returns the stored value unchanged, even when there is no factor. A null
        // argument throws NullPointerException.
        if (unit.equals(this.unit)) {
            return value;
        }
        if (mmolToMgdlFactor == null) {
            throw new RuntimeException("GlucoseUnit = " + unit + " Conversions factor is not specified");
        }
        // When both units are set and differ, one of the next two branches always matches. If the
        // stored unit is null, this line throws NullPointerException.
        if (unit.equals(GlucoseUnit.MG_DL) && this.unit.equals(GlucoseUnit.MMOL_L)) {
            // Converting mmol/L to mg/dL multiplies at full precision: 5.5 times 18 gives 99.0.
            return value.multiply(mmolToMgdlFactor);
        } else if (unit.equals(GlucoseUnit.MMOL_L) && this.unit.equals(GlucoseUnit.MG_DL)) {
            // Converting mg/dL to mmol/L divides to four decimals, rounding half up: 100 divided
            // by 18 gives 5.5556.
            return value.divide(mmolToMgdlFactor, 4, RoundingMode.HALF_UP);
        } else {
            throw new RuntimeException("GlucoseUnit = " + unit + " Error of conversion");
        }
    }

    public void setValue(GlucoseUnit glucoseUnit, BigDecimal glucoseValue) {
        this.unit = glucoseUnit;
        this.value = glucoseValue;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("- GlucoseValue -\n");
        sb.append("value:            " + value + "\n");
        sb.append("unit:             " + unit + "\n");
        sb.append("mmolToMgdlFactor: " + mmolToMgdlFactor + "\n");
        return sb.toString();
    }

}
