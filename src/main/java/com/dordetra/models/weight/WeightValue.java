/*
 * A weight number with its unit and an optional kg-to-lbs factor. Values are stored as given and
 * converted only on request by getValue(WeightUnit), which needs the factor whenever the asked
 * unit differs from the stored one.
 */
package com.dordetra.models.weight;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class WeightValue implements Serializable {
    public enum WeightUnit {
        KG,
        LBS
    }

    /**
     * Pounds per kilogram; while null, only the stored unit can be read.
     */
    private BigDecimal kgToLbsFactor;

    private WeightUnit unit;
    private BigDecimal value;

    public WeightValue() {
    }

    public WeightValue(WeightUnit unit, BigDecimal value) {
        this.unit = unit;
        this.value = value;
    }

    public WeightValue(BigDecimal kgToLbsFactor) {
        this.kgToLbsFactor = kgToLbsFactor;
    }

    public WeightValue(BigDecimal kgToLbsFactor, WeightUnit unit, BigDecimal value) {
        this.kgToLbsFactor = kgToLbsFactor;
        this.unit = unit;
        this.value = value;
    }

    public BigDecimal getKgToLbsFactor() {
        return kgToLbsFactor;
    }

    public void setKgToLbsFactor(BigDecimal kgToLbsFactor) {
        this.kgToLbsFactor = kgToLbsFactor;
    }

    public WeightUnit getUnit() {
        return unit;
    }

    public void setUnit(WeightUnit unit) {
        this.unit = unit;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    /**
     * The same unit returns the stored number unchanged. Pounds to kilograms divides at scale 4
     * with half-up rounding, for example 10 lbs with factor 2.2 gives 4.5455. Kilograms to pounds
     * multiplies without rounding, for example 5 kg times 2.2046 gives 11.0230. A null argument
     * throws NullPointerException at the first check.
     */
    public BigDecimal getValue(WeightUnit unit) {
        if (unit.equals(this.unit)) {
            return value;
        }

        // A missing factor fails only when a conversion is actually needed.
        if (kgToLbsFactor == null) {
            throw new RuntimeException("WeightUnit = " + unit + " Conversions factor is not specified");
        }
        else {
            if (unit.equals(WeightUnit.KG) && this.unit.equals(WeightUnit.LBS)) {
                return value.divide(kgToLbsFactor, 4, RoundingMode.HALF_UP);
            }
            else if (unit.equals(WeightUnit.LBS) && this.unit.equals(WeightUnit.KG)) {
                return value.multiply(kgToLbsFactor);
            }
        }

        throw new RuntimeException("WeightUnit = " + unit + " Error of conversion");
    }

    public void setValue(WeightUnit unit, BigDecimal value) {
        this.unit = unit;
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("- WeightValue - \n");
        sb.append("value:         " + this.value + "\n");
        sb.append("unit:          " + this.unit + "\n");
        sb.append("kgToLbsFactor: " + this.kgToLbsFactor);
        return sb.toString();
    }
}
