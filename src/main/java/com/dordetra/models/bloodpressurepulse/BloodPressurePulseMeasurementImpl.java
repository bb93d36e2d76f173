/*
 * Adds a pulse reading to the blood-pressure implementation and reuses its pressure fields.
 */
package com.dordetra.models.bloodpressurepulse;

public class BloodPressurePulseMeasurementImpl
        extends BloodPressureMeasurementImpl
        implements BloodPressurePulseMeasurement {

    private PulseValue pulseValue;

    @Override
    public PulseValue getPulseValue() {
        return pulseValue;
    }

    @Override
    public void setPulseValue(PulseValue pulseValue) {
        this.pulseValue = pulseValue;
    }

    /**
     * This class's heading comes before the parent text. The output therefore runs: this heading,
     * the event block, the pressure block, then the pulse reading.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("- BloodPressurePulseMeasurement -\n");
        sb.append(super.toString());
        sb.append("PulseValue:\n");
        sb.append(pulseValue);
        return sb.toString();
    }

}
