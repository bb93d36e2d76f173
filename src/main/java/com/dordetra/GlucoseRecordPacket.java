package com.dordetra;

import java.util.Calendar;
import java.util.Date;

/**
 * A glucose record of a GlucoTel meter ("record 00"): header 0x00, then the day, month, year
 * (after 2000), hour and minute of the measurement, the glucose value in mg/dL (2 bytes), the
 * battery in tenths of a volt, the calibration code (2), the measurement number (2), the mode and
 * the temperature in degrees Celsius (signed).
 */
public final class GlucoseRecordPacket extends Packet
{
	/**
	 * Creates a new GlucoseRecordPacket.
	 */
	public GlucoseRecordPacket()
	{
		super(0x00, 14);
	}

	/**
	 * Gets the time of the measurement.
	 *
	 * @return The time of the measurement in local time, seconds 0.
	 */
	public Date getTimestamp()
	{
		final Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2000 + getNumber(2, 1), getNumber(1, 1) - 1, getNumber(0, 1),
				getNumber(3, 1), getNumber(4, 1));
		return calendar.getTime();
	}

	/**
	 * Gets the glucose value.
	 *
	 * @return The glucose value in mg/dL; 1008 means below range, 1009 above.
	 */
	public int getGlucoseValue()
	{
		return getNumber(5, 2);
	}

	/**
	 * Gets the battery voltage.
	 *
	 * @return The battery voltage in volts.
	 */
	public double getBatteryVoltage()
	{
		return getNumber(7, 1) / 10.0;
	}

	/**
	 * Gets the calibration code.
	 *
	 * @return The calibration code the measurement was taken with.
	 */
	public int getCalibrationCode()
	{
		return getNumber(8, 2);
	}

	/**
	 * Gets the measurement number.
	 *
	 * @return The number of the measurement.
	 */
	public int getMeasurementCount()
	{
		return getNumber(10, 2);
	}

	/**
	 * Gets the mode.
	 *
	 * @return The mode; 1 is a control solution.
	 */
	public int getMode()
	{
		return getNumber(12, 1);
	}

	/**
	 * Gets the temperature.
	 *
	 * @return The temperature in whole degrees Celsius.
	 */
	public double getTemperature()
	{
		return getBytes(13, 1)[0];
	}
}
