/*
 * A weight event that adds only a serial number and sensor id to the inherited data, and keeps the
 * inherited kg-to-lbs factor of 2.2046.
 */
package com.dordetra.models.weight;

public class LibroOGraphMeasurement extends WeightMeasurementImpl {
    private String serialNumber;
    private String sensorId;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    @Override
    public String toString() {
        // Puts the parent's text first, so the output reads from event data down to this class.
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("- LibroOGraphMeasurement -\n");
        sb.append("serialNumber: " + this.serialNumber + "\n");
        sb.append("sensorId:     " + this.sensorId + "\n");
        return sb.toString();
    }
}
