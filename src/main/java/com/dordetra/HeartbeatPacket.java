package com.dordetra;

/**
 * The heartbeat packet: header 0x04 and a one-byte value. Handlers send it to end a transfer.
 */
public final class HeartbeatPacket extends Packet
{
	/**
	 * Creates a heartbeat with the value 0.
	 */
	public HeartbeatPacket()
	{
		this((byte) 0);
	}

	/**
	 * Creates a heartbeat.
	 *
	 * @param value
	 *            The value byte.
	 */
	public HeartbeatPacket(final byte value)
	{
		super(0x04, 1);
		setNumber(0, 1, value);
	}
}
