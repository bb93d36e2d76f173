/*
 * Stores a glucose reading and its classification. Each reading it receives is given the
 * mg/dL-per-mmol/L factor, which GlucoseValue needs for unit conversion.
 */
package com.dordetra.models.glucose;

import com.dordetra.models.AbstractEvent;

import java.math.BigDecimal;

public class GlucoseMeasurementImpl extends AbstractEvent implements GlucoseMeasurement {

    /**
     * Multiplying a mmol/L value by 18 gives mg/dL, so 5.5 mmol/L becomes 99.0 mg/dL.
     */
    public static final BigDecimal MMOLL_TO_MGDL_FACTOR = new BigDecimal ("18");

    private GlucoseValue glucoseValue;
    private ValueType valueType;

    @Override
    public GlucoseValue getGlucoseValue() {
        return glucoseValue;
    }

    @Override
    public void setGlucoseValue(GlucoseValue glucoseValue) {
        this.glucoseValue = glucoseValue;
        // Replaces any factor the value already had. The null check lets a reading be cleared
        // without an error. The same object is kept, so the caller who passed it in sees the new
        // factor too.
        if(this.glucoseValue != null) this.glucoseValue.setMmolToMgdlFactor(MMOLL_TO_MGDL_FACTOR);
    }

    @Override
    public ValueType getValueType() {
        return valueType;
    }

    @Override
    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("- GlucoseMeasurement -\n");
        sb.append("GlucoseValue:\n");
        sb.append(glucoseValue);
        sb.append("valueType:                    ");
        sb.append(valueType + "\n");
        return sb.toString();
    }

}
