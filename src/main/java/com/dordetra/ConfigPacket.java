package com.dordetra;

/**
 * The packet setting the date and time of a GlucoTel meter: header 'T', then day, month (1-12),
 * year (years after 2000), hour and minute, a byte each.
 */
public final class ConfigPacket extends Packet
{
	/**
	 * Creates an empty packet, used to recognise the meter's confirmation.
	 */
	public ConfigPacket()
	{
		super('T', 5);
	}

	/**
	 * Creates a packet holding the given date and time.
	 *
	 * @param day
	 *            The day of the month.
	 * @param month
	 *            The month, 1 to 12.
	 * @param year
	 *            The years after 2000.
	 * @param hours
	 *            The hour of the day.
	 * @param minutes
	 *            The minute of the hour.
	 */
	public ConfigPacket(final int day, final int month, final int year, final int hours,
			final int minutes)
	{
		this();
		setNumber(0, 1, day);
		setNumber(1, 1, month);
		setNumber(2, 1, year);
		setNumber(3, 1, hours);
		setNumber(4, 1, minutes);
	}
}
