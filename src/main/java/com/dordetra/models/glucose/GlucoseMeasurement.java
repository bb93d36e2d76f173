/*
 * Adds a GlucoseValue reading and a LOW, HIGH or NORMAL classification to the common event fields.
 */
package com.dordetra.models.glucose;

import com.dordetra.models.Event;

public interface GlucoseMeasurement extends Event {

    GlucoseValue getGlucoseValue();

    void setGlucoseValue(GlucoseValue glucoseValue);

    ValueType getValueType();

    void setValueType(ValueType valueType);

    enum ValueType {
        LOW, HIGH, NORMAL;
    }

}
