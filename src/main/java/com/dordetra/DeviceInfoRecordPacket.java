package com.dordetra;

/**
 * The device information of a WeightTel scale: header 'R', in the layout of
 * {@link DeviceInfoPacket}.
 */
public final class DeviceInfoRecordPacket extends DeviceInfoPacket
{
	/**
	 * Creates a new DeviceInfoRecordPacket.
	 */
	public DeviceInfoRecordPacket()
	{
		super('R');
	}
}
