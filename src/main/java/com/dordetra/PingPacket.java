package com.dordetra;

/**
 * The one-byte ping control packet, which asks a sensor for its device information.
 */
public final class PingPacket extends Packet
{
	/**
	 * Creates a new PingPacket.
	 */
	public PingPacket()
	{
		super(0x05, 0);
	}
}
