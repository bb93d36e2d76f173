/*
 * Combines the blood-pressure and pulse contracts so one event carries both kinds of reading.
 */
package com.dordetra.models.bloodpressurepulse;

public interface BloodPressurePulseMeasurement extends BloodPressureMeasurement, PulseMeasurement {

}
