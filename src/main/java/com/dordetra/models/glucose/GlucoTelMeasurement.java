/*
 * A glucose event extended with device data: ids, battery voltage, a raw Bluetooth address, a
 * calibration code, versions, a measurement count, a control-or-normal type, the sensor's own
 * glucose unit and a temperature. Every field is a plain holder, and none of them changes the
 * inherited reading or its classification. toString prints the inherited glucose text and then
 * each device field, turning the address into hex through EventParser.Frame.
 */
package com.dordetra.models.glucose;

import com.dordetra.EventParser;

public class GlucoTelMeasurement extends GlucoseMeasurementImpl {

    public static final int GLUCOSE_VALUE_LOWER_BOUND = 20;
    public static final int GLUCOSE_VALUE_UPPER_BOUND = 525;

    public enum MeasurementType {
        CONTROL, NORMAL
    }

    private String sensorId;
    private double batteryVoltage;
    /**
     * The setter stores the array reference and the getter returns that same reference. Any later
     * change a caller makes to the array therefore shows up here.
     */
    private byte[] bluetoothAddress;
    private int calibrationCode;
    private String firmwareVersion;
    private int measurementCount;
    private MeasurementType measurementType;
    /**
     * The unit the device reports in. It is kept apart from the unit inside the inherited
     * GlucoseValue, and the two can differ. Converting between them goes through that value's
     * getValue(unit).
     */
    private GlucoseValue.GlucoseUnit sensorGlucoseUnit;
    private String serialNumber;
    private String softwareVersion;
    private double temperature;

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(double batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public byte[] getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(byte[] bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public int getCalibrationCode() {
        return calibrationCode;
    }

    public void setCalibrationCode(int calibrationCode) {
        this.calibrationCode = calibrationCode;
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

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    public void setMeasurementType(MeasurementType measurementType) {
        this.measurementType = measurementType;
    }

    public GlucoseValue.GlucoseUnit getSensorGlucoseUnit() {
        return sensorGlucoseUnit;
    }

    public void setSensorGlucoseUnit(GlucoseValue.GlucoseUnit sensorGlucoseUnit) {
        this.sensorGlucoseUnit = sensorGlucoseUnit;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * Output order: the heading, then the full glucose event text, then the device fields.
     * sensorId comes last even though it is declared first.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("- GlucoTelMeasurement -\n");
        sb.append(super.toString());
        sb.append("batteryVoltage:   " + batteryVoltage + "\n");
        // The hex text comes from EventParser.Frame.toHex. What a null address produces depends on
        // that method.
        sb.append("bluetoothAddress: " + EventParser.Frame.toHex(bluetoothAddress) + "\n");
        sb.append("calibrationCode:  " + calibrationCode + "\n");
        sb.append("firmwareVersion:  " + firmwareVersion + "\n");
        sb.append("measurementCount: " + measurementCount + "\n");
        sb.append("measurementType:  ");
        sb.append(measurementType + "\n");
        // This label has no trailing spaces, so the unit follows the colon directly.
        sb.append("sensorGlucoseUnit:");
        sb.append(sensorGlucoseUnit + "\n");
        sb.append("serialNumber:     " + serialNumber + "\n");
        sb.append("softwareVersion:  " + softwareVersion + "\n");
        sb.append("temperature:      " + temperature + "\n");
        sb.append("sensorId:         " + sensorId + "\n");
        return sb.toString();
    }

}
