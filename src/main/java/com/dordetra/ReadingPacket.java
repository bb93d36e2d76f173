package com.dordetra;

/**
 * The reading of a scale: header 'W', then the level (2 bytes, whole kilograms), the status and
 * the code (2 bytes, the measurement number).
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
	 * Gets the level.
	 *
	 * @return The weight in whole kilograms.
	 */
	public int getLevel()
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
	 * Gets the code.
	 *
	 * @return The measurement number.
	 */
	public int getCode()
	{
		return getNumber(3, 2);
	}
}
