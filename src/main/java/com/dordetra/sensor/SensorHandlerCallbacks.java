/*
 * Services a sensor handler calls back into: the current date, a calibration code that may throw
 * InvalidCalibrationCodeException, and storage for one or many events.
 */
package com.dordetra.sensor;

import com.dordetra.handler.glucotel.InvalidCalibrationCodeException;
import com.dordetra.models.Event;

import java.util.Date;
import java.util.List;

public interface SensorHandlerCallbacks {
    Date getCurrentDate();

    int getGlucotelCalibrationCode() throws InvalidCalibrationCodeException;

    void storeEvent(Event message);

    void storeEvents(List<Event> list);
}
