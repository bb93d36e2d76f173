package com.dordetra.handler.iem;

import com.dordetra.models.Event;
import com.dordetra.models.weight.LibroOGraphMeasurement;
import com.dordetra.models.weight.WeightValue;
import com.dordetra.models.weight.WeightValue.WeightUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parser implementation for the weight values retrieved from a LibroGraph
 * scale.
 * 
 * @see LibroOGraphMeasurement
 */
public final class LibroGraphParser {

	/**
	 * Parses all measurements of a LibroGraph transfer.
	 * <br>
	 * The serial number is read as ASCII from bytes 2 to 9, the device clock
	 * from bytes 10 to 13 and the number of measurements from byte 14, as in
	 * {@link PressureTelParser}.<br>
	 * Each measurement then takes 6 bytes: time and the weight in tenths of a
	 * kilogram (least significant byte first).
	 * @param bytes the input data
	 * @return The list of measurements
	 */
	public static List<Event> parseMeasurements(final byte[] bytes) {

		final List<Event> measurements = new ArrayList<Event>();

		// serial number
		final String sNo = HexUtils.toAsciiString(bytes, 2, 8);

		// current time of the device clock
		final Date ourDate = PressureTelParser.toDate(bytes[10], bytes[11],
				bytes[12], bytes[13]);

		// number of datasets
		final int measureCount = bytes[14] & 0x000000FF;

		for (int i = 0; i < measureCount; i++) {

			// create measurement object
			LibroOGraphMeasurement measurement = new LibroOGraphMeasurement();
			measurement.setReceivedOnClient(new Date());

			// offset in input bytes
			int offset = 15 + (i * 6);

			// the measurement's age on the device clock, mapped onto the local clock
			final Date theirDate = PressureTelParser.toDate(bytes[offset],
					bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
			final long oldTimeDiff = ourDate.getTime() - theirDate.getTime();
			measurement.setDate(new Date((new Date().getTime()) - oldTimeDiff));

			// weight in tenths of a kilogram
			int tenths = (bytes[offset + 4] & 0x000000FF)
					| ((bytes[offset + 5] & 0x000000FF) << 8);
			measurement.setWeightValue(new WeightValue(WeightUnit.KG,
					BigDecimal.valueOf(tenths, 1)));

			// use serial number as sensor ID
			measurement.setSensorId("LG00" + sNo);
			measurement.setSerialNumber(sNo);

			measurements.add(measurement);
		}
		return measurements;
	}

}
