package com.dordetra;

/**
 * The one-byte space packet, with which a sensor asks whether any new data is wanted.
 */
public final class SpacePacket extends Packet
{
	/**
	 * Creates a new SpacePacket.
	 */
	public SpacePacket()
	{
		super(0x20, 0);
	}
}
