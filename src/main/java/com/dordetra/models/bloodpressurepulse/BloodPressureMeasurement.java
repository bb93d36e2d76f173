/*
 * Adds a systolic and a diastolic reading to the common event fields, each as a BloodPressureValue
 * that carries its own unit.
 */
package com.dordetra.models.bloodpressurepulse;

import com.dordetra.models.Event;

public interface BloodPressureMeasurement extends Event {

	BloodPressureValue getDiastolicBloodPressure();

	void setDiastolicBloodPressure(BloodPressureValue diastolicBloodPressure);

	BloodPressureValue getSystolicBloodPressure();

	void setSystolicBloodPressure(BloodPressureValue systolicBloodPressure);

}
