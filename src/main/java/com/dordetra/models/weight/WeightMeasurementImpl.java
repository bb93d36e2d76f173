/*
 * Base weight event holding one WeightValue whose kg-to-lbs factor is set from this class at
 * construction and again whenever a new value is set.
 */
package com.dordetra.models.weight;

import com.dordetra.models.AbstractEvent;

import java.math.BigDecimal;

public class WeightMeasurementImpl extends AbstractEvent implements WeightMeasurement {

    /**
     * Pounds per kilogram; subclasses can supply their own through applyKgToLbsFactor.
     */
    public static final BigDecimal KG_TO_LBS_FACTOR = new BigDecimal("2.2046");

    protected WeightValue weightValue;

    public WeightMeasurementImpl() {
        // Uses this class's constant directly rather than applyKgToLbsFactor, so a subclass's
        // factor is applied only once setWeightValue is called.
        weightValue = new WeightValue(KG_TO_LBS_FACTOR);
    }

    protected void applyKgToLbsFactor() {
        if (weightValue != null) {
            weightValue.setKgToLbsFactor(KG_TO_LBS_FACTOR);
        }
    }

    @Override
    public WeightValue getWeightValue() {
        return weightValue;
    }

    @Override
    public void setWeightValue(WeightValue weightValue) {
        // Overwrites the factor on the passed object itself, so a WeightValue shared with another
        // measurement gets this factor too; null is stored without error.
        this.weightValue = weightValue;
        applyKgToLbsFactor();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("- WeightMeasurement -\n");
        sb.append(weightValue);
        return sb.toString();
    }
}
