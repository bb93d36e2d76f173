/*
 * Stores the two pressure readings next to the inherited event fields. The setters keep the
 * objects passed in, with no copy or check.
 */
package com.dordetra.models.bloodpressurepulse;

import com.dordetra.models.AbstractEvent;

public class BloodPressureMeasurementImpl extends AbstractEvent implements BloodPressureMeasurement {

    private BloodPressureValue systolicBloodPressure;
    private BloodPressureValue diastolicBloodPressure;

    @Override
    public BloodPressureValue getDiastolicBloodPressure() {
        return diastolicBloodPressure;
    }

    @Override
    public void setDiastolicBloodPressure(BloodPressureValue diastolicBloodPressure) {
        this.diastolicBloodPressure = diastolicBloodPressure;
    }

    @Override
    public BloodPressureValue getSystolicBloodPressure() {
        return systolicBloodPressure;
    }

    @Override
    public void setSystolicBloodPressure(BloodPressureValue systolicBloodPressure) {
        this.systolicBloodPressure = systolicBloodPressure;
    }
    
    /**
     * Appends the base event block first, then each reading's own block under an indented label. A
     * null reading is appended as the text null by StringBuilder.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("- BloodPressureMeasurement -\n");
        sb.append("  SystolicBloodPressure:\n");
        sb.append(systolicBloodPressure);
        sb.append("  DiastolicBloodPressure:\n");
        sb.append(diastolicBloodPressure);
        return sb.toString();
    }

}
