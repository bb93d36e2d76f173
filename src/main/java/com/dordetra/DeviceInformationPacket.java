package com.dordetra;

/**
 * The device information of a GlucoTel meter: header 'I', then its Bluetooth address (6 bytes),
 * glucose unit (6 ASCII), firmware date (8 ASCII), serial number (8 ASCII) and software version
 * (4 ASCII).
 */
public final class DeviceInformationPacket extends Packet
{
	/**
	 * Creates a new DeviceInformationPacket.
	 */
	public DeviceInformationPacket()
	{
		super('I', 32);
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
	 * Gets the glucose unit.
	 *
	 * @return The unit, "mg/dL" or "mmol/L".
	 */
	public String getUnit()
	{
		return getText(6, 6);
	}

	/**
	 * Gets the firmware version.
	 *
	 * @return The firmware date such as "20120315".
	 */
	public String getFirmwareVersion()
	{
		return getText(12, 8);
	}

	/**
	 * Gets the serial number.
	 *
	 * @return The serial number.
	 */
	public String getSerialNumber()
	{
		return getText(20, 8);
	}

	/**
	 * Gets the software version.
	 *
	 * @return The software version.
	 */
	public String getSoftwareVersion()
	{
		return getText(28, 4);
	}
}
