/*
 * Stores one pulse reading next to the inherited event fields.
 */
package com.dordetra.models.bloodpressurepulse;

import com.dordetra.models.AbstractEvent;

public class PulseMeasurementImpl extends AbstractEvent implements PulseMeasurement {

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
     * Prints the event block first, then the pulse heading and its reading. A null reading prints
     * as null.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("- PulseMeasurement -\n");
        sb.append("PulseValue:\n");
        sb.append(pulseValue);
        return sb.toString();
    }

}
