package com.dordetra;

import java.math.BigDecimal;

/**
 * The reading of a WeightTel scale, whose level counts tenths of a kilogram.
 */
public final class ReadingTenthsPacket extends ReadingPacket
{
	/**
	 * Gets the level in kilograms.
	 *
	 * @return The weight in kilograms with one decimal, such as "82.5" for a level of 825.
	 */
	public String getLevelTenths()
	{
		return BigDecimal.valueOf(getLevel(), 1).toPlainString();
	}
}
