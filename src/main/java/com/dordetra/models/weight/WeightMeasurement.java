/*
 * Declares an event that carries one weight reading as a WeightValue.
 */
package com.dordetra.models.weight;

import com.dordetra.models.Event;

public interface WeightMeasurement extends Event {
    public WeightValue getWeightValue();
    public void setWeightValue(WeightValue weightValue);
}
