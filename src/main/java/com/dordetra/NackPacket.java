package com.dordetra;

/**
 * The one-byte NACK control packet; the GlucoTel meter requests its calibration code with it.
 */
public final class NackPacket extends Packet
{
	/**
	 * Creates a new NackPacket.
	 */
	public NackPacket()
	{
		super(0x15, 0);
	}
}
