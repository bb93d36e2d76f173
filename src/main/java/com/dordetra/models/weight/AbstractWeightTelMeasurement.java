/*
 * Holds the device fields that WeightTelMeasurement and WeightTelProMeasurement share: a raw
 * Bluetooth address, firmware version, measurement count, serial number and sensor id. These sit
 * on top of the weight and event data inherited from WeightMeasurementImpl. It adds no behaviour
 * of its own, and the subclasses read these protected fields directly when building their text
 * form.
 */
package com.dordetra.models.weight;

public abstract class AbstractWeightTelMeasurement extends WeightMeasurementImpl {

    protected byte[] bluetoothAddress;
    protected String firmwareVersion;
    /**
     * Stays 0 until set.
     */
    protected int measurementCount;
    protected String serialNumber;
    protected String sensorId;

    public byte[] getBluetoothAddress() {
        return bluetoothAddress;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show up here.
     */
    public void setBluetoothAddress(byte[] bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getMeasurementCount() {
        return measurementCount;
    }

    public void setMeasurementCount(int measurementCount) {
        this.measurementCount = measurementCount;
    }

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
}
