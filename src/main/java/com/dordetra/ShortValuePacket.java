package com.dordetra;

/**
 * A packet carrying a two-byte value, such as the calibration code sent to a GlucoTel meter:
 * header 'V', then the value.
 */
public final class ShortValuePacket extends Packet
{
	/**
	 * Creates an empty packet, used to recognise the meter's confirmation.
	 */
	public ShortValuePacket()
	{
		super('V', 2);
	}

	/**
	 * Creates a packet holding the given value.
	 *
	 * @param value
	 *            The value to send.
	 */
	public ShortValuePacket(final int value)
	{
		this();
		setNumber(0, 2, value);
	}
}
