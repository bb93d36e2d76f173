/*
 * Adds a single PulseValue reading to the common event fields.
 */
package com.dordetra.models.bloodpressurepulse;

import com.dordetra.models.Event;

public interface PulseMeasurement extends Event {

    PulseValue getPulseValue();

    void setPulseValue(PulseValue pulseValue);

}
