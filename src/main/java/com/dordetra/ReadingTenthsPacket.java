package com.dordetra;

import java.math.BigDecimal;

/**
 * The reading of a WeightTel scale, whose weight counts tenths of a kilogram.
 */
public final class ReadingTenthsPacket extends ReadingPacket
{
	/**
	 * Gets the weight in kilograms.
	 *
	 * @return The weight in kilograms with one decimal, such as "82.5" for a weight of 825.
	 */
	public String getWeightInKilograms()
	{
		return BigDecimal.valueOf(getWeight(), 1).toPlainString();
	}
}
