/*
 * Weight event from a Tel device that converts with a factor of 2.2 instead of the base 2.2046,
 * and also records which unit the device had selected.
 */
package com.dordetra.models.weight;

import com.dordetra.EventParser;

import java.math.BigDecimal;

public class WeightTelMeasurement extends AbstractWeightTelMeasurement {
    /**
     * Hides the parent's constant of the same name; the base constructor still fills a new
     * measurement with 2.2046.
     */
    public static final BigDecimal KG_TO_LBS_FACTOR = new BigDecimal("2.2");
    /**
     * May stay null; toString prints <null> then.
     */
    private WeightValue.WeightUnit selectedWeightUnit;

    /**
     * Final, so deeper subclasses cannot change the 2.2 factor applied on setWeightValue.
     */
    @Override
    protected final void applyKgToLbsFactor() {
        if (weightValue != null) {
            weightValue.setKgToLbsFactor(KG_TO_LBS_FACTOR);
        }
    }

    public WeightValue.WeightUnit getSelectedWeightUnit() {
        return selectedWeightUnit;
    }

    public void setSelectedWeightUnit(WeightValue.WeightUnit selectedWeightUnit) {
        this.selectedWeightUnit = selectedWeightUnit;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("- WeightTelMeasurement -\n");
        // The raw address is printed in hex by EventParser.Frame.toHex.
        sb.append("bluetoothAddress: ").append(EventParser.Frame.toHex(bluetoothAddress)).append("\n");
        sb.append("firmwareVersion:  ").append(firmwareVersion).append("\n");
        sb.append("measurementCount: ").append(measurementCount).append("\n");
        sb.append("selectedWeightUnit: ");
        if (selectedWeightUnit != null) {
            sb.append(selectedWeightUnit.name() + "\n");
        }
        else {
            sb.append("<null>\n");
        }
        sb.append("serialNumber:     ").append(serialNumber).append("\n");
        sb.append("sensorId:         ").append(sensorId).append("\n");
        return sb.toString();
    }
}
