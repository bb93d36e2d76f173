package com.dordetra;

/**
 * The one-byte acknowledge (ACK) control packet; the GlucoTel meter opens its set-up with it.
 */
public final class AckPacket extends Packet
{
	/**
	 * Creates a new AckPacket.
	 */
	public AckPacket()
	{
		super(0x06, 0);
	}
}
