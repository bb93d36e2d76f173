/*
 * A combined blood-pressure-and-pulse event that also records a serial number and a sensor id as
 * strings.
 */
package com.dordetra.models.bloodpressurepulse;

public class PressureTelMeasurement extends BloodPressurePulseMeasurementImpl {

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

    /**
     * Prints the two identifiers before the whole parent text, so they sit above every inherited
     * block.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("- PressureTelMeasurement -\n");
        sb.append("serialNumber: " + serialNumber + "\n");
        sb.append("sensorId:     " + sensorId + "\n");
        sb.append(super.toString());
        return sb.toString();
    }

}
