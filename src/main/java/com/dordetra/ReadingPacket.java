package com.dordetra;

/**
 * The reading of a scale: header 'W', then the weight (2 bytes, whole kilograms), the status and
 * the measurement number (2 bytes).
 */
public class ReadingPacket extends Packet
{
	/**
	 * Creates a new ReadingPacket.
	 */
	public ReadingPacket()
	{
		super('W', 5);
	}

	/**
	 * Gets the weight.
	 *
	 * @return The weight in whole kilograms.
	 */
	public int getWeight()
	{
		return getNumber(0, 2);
	}

	/**
	 * Gets the status.
	 *
	 * @return 0 for a valid reading in kilograms; on the WeightTel scale 1 means the user shows
	 *         pounds.
	 */
	public int getStatus()
	{
		return getNumber(2, 1);
	}

	/**
	 * Gets the measurement number.
	 *
	 * @return The measurement number.
	 */
	public int getMeasurementCount()
	{
		return getNumber(3, 2);
	}
}
