package com.dordetra.handler.glucotel;

/**
 * The information obtained by asking the device type packet.
 */
public final class DeviceInfo
{
	/** The MAC address. */
	private byte[] address;

	/** The unit used by the device. */
	private String unit;

	/** The firmware version this device uses. */
	private String firmwareVersion;

	/** The serial number. */
	private String serialNumber;

	/** The software version. */
	private String softwareVersion;

	/** Gets the MAC address. */
	public byte[] getAddress()
	{
		// Returns the stored array itself; setAddress also keeps the caller's reference, so all
		// holders share one array.
		return address;
	}

	/** Gets the unit. */
	public String getUnit()
	{
		// GlucoTelHandler compares this with "mg/dL" and "mmol/L" exactly; other spellings leave
		// the sensor unit unset.
		return unit;
	}

	/** Gets the firmware version. */
	public String getFirmwareVersion()
	{
		return firmwareVersion;
	}

	/** Gets the serial number. */
	public String getSerialNumber()
	{
		return serialNumber;
	}

	/** Gets the software version. */
	public String getSoftwareVersion()
	{
		return softwareVersion;
	}

	/** Sets the MAC address. */
	public void setAddress(byte[] address)
	{
		this.address = address;
	}

	/** Sets the unit. */
	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	/** Sets the firmware version. */
	public void setFirmwareVersion(String firmwareVersion)
	{
		// GlucoTelHandler fills this from the device information packet's firmware date.
		this.firmwareVersion = firmwareVersion;
	}

	/** Sets the device serial number. */
	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	/** Sets the software version. */
	public void setSoftwareVersion(String softwareVersion)
	{
		this.softwareVersion = softwareVersion;
	}
}
