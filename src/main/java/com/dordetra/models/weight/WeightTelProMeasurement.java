/*
 * Weight event from a Tel Pro device that adds no fields or behaviour, keeps the base 2.2046
 * factor, and prints the shared device fields after the inherited text.
 */
package com.dordetra.models.weight;

import com.dordetra.EventParser;

public class WeightTelProMeasurement extends AbstractWeightTelMeasurement {

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("- WeightTelProMeasurement -\n");
        // The raw address is printed in hex by EventParser.Frame.toHex.
        sb.append("bluetoothAddress: ").append(EventParser.Frame.toHex(bluetoothAddress)).append("\n");
        sb.append("firmwareVersion:  ").append(firmwareVersion).append("\n");
        sb.append("measurementCount: ").append(measurementCount).append("\n");
        sb.append("serialNumber:     ").append(serialNumber).append("\n");
        sb.append("sensorId:         ").append(sensorId).append("\n");
        return sb.toString();
    }
}
