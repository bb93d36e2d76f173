package com.dordetra;

/**
 * The device information of a WeightTelPro scale: header 'F', then its Bluetooth address
 * (6 bytes), version (4 ASCII) and serial number (4 bytes).
 */
public class DeviceInfoPacket extends Packet
{
	/**
	 * Creates a new DeviceInfoPacket.
	 */
	public DeviceInfoPacket()
	{
		this('F');
	}

	/**
	 * Creates a packet of this layout under another header.
	 *
	 * @param header
	 *            The header byte.
	 */
	protected DeviceInfoPacket(final int header)
	{
		super(header, 14);
	}

	/**
	 * Gets the Bluetooth address.
	 *
	 * @return The six bytes of the address.
	 */
	public byte[] getAddress()
	{
		return getBytes(0, 6);
	}

	/**
	 * Gets the version.
	 *
	 * @return The firmware version.
	 */
	public String getVersion()
	{
		return getText(6, 4);
	}

	/**
	 * Gets the serial number.
	 *
	 * @return The serial number.
	 */
	public int getSerialNumber()
	{
		return getNumber(10, 4);
	}
}
