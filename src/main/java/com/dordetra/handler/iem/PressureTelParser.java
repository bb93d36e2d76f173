package com.dordetra.handler.iem;

import com.dordetra.EventParser;
import com.dordetra.models.Event;
import com.dordetra.models.bloodpressurepulse.BloodPressureValue;
import com.dordetra.models.bloodpressurepulse.BloodPressureValue.BloodPressureUnit;
import com.dordetra.models.bloodpressurepulse.PressureTelMeasurement;
import com.dordetra.models.bloodpressurepulse.PulseValue;
import com.dordetra.models.bloodpressurepulse.PulseValue.PulseUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Parser implementation for the bloodpressure and pulse values retrieved from a
 * PressureTel devices.
 * 
 * @see PressureTelMeasurement
 * 
 *
 */
public final class PressureTelParser {

	/**
	 * Parses all measurements of a PressureTel transfer.
	 * <br>
	 * The serial number is read as ASCII from bytes 2 to 9, the device clock
	 * (seconds since Jan 1st, 1997) from bytes 10 to 13 and the number of
	 * measurements from byte 14.<br>
	 * Each measurement then takes 7 bytes: time (seconds since Jan 1st, 1997),
	 * systole (-45), diastole and pulse value.
	 * @param bytes the input data
	 * @return The list of measurements
	 */
	public static List<Event> parseMeasurements(final byte[] bytes) {
		
		// Measurement i starts at byte 15 + 7 * i, so i = 2 covers bytes 29 to 35. The input must
		// hold at least 15 + 7 * count bytes, or an ArrayIndexOutOfBoundsException is thrown. A
		// count of 0 yields an empty list.
		final List<Event> measurements = new ArrayList<Event>();

		// serial number
		final String sNo = HexUtils.toAsciiString(bytes, 2, 8);
		
		// current time of the device clock
		final Date ourDate = toDate(bytes[10], bytes[11], bytes[12],
				bytes[13]);

		// number of datasets
		final int measureCount = bytes[14] & 0x000000FF;
		
		for (int i = 0; i < measureCount; i++) {
			
			// create measurement object
			PressureTelMeasurement measurement = new PressureTelMeasurement();
			// The measurement time is moved onto the local clock by its age on the device clock,
			// so any device clock offset cancels. Example: the device clock reads 1000 s and the
			// measurement 400 s, so it is 600 s old and dated local now minus 600000 ms.
			measurement.setReceivedOnClient(new Date());
			
			// offset in input bytes
			int offset = 15 + (i * 7);
			
			// extract time since 1997
			final Date theirDate = toDate(bytes[offset], bytes[offset + 1],
					bytes[offset + 2], bytes[offset + 3]);

			// age of the measurement according to the device clock
			final long oldTimeDiff = ourDate.getTime() - theirDate.getTime();
			
			// map the timestamp onto the local clock
			measurement.setDate(new Date((new Date().getTime()) - oldTimeDiff));
			
			// systolic blood pressure
			int blBPSysVal = (bytes[offset + 4] & 0x000000FF) + 45;

			// diastolic blood pressure
			int blBPDiaVal = bytes[offset + 5] & 0x000000FF;

			// pulse
			int pulseVal = bytes[offset + 6] & 0x000000FF;
			
			// make the values useful
			BloodPressureValue systValue = new BloodPressureValue();
			// The raw systolic byte 0..255 becomes 45..300 mmHg. Diastole and pulse are used
			// unshifted in the range 0..255.
			systValue.setValue(blBPSysVal);
			systValue.setUnit(BloodPressureUnit.MMHG);
			measurement.setSystolicBloodPressure(systValue);
			
			BloodPressureValue diaValue = new BloodPressureValue();
			diaValue.setValue(blBPDiaVal);
			diaValue.setUnit(BloodPressureUnit.MMHG);
			measurement.setDiastolicBloodPressure(diaValue);
			
			PulseValue pValue = new PulseValue(PulseUnit.BPM, pulseVal);
			measurement.setPulseValue(pValue);
			
			// use serial number as sensor ID
			measurement.setSensorId("PT00" + sNo);
			
			// The serial number is kept without the "PT00" prefix that the sensor ID carries.
			measurement.setSerialNumber(sNo);
			
			// add to list
			measurements.add(measurement);
		}
		return measurements;
	}
	
	/**
	 * Turn PressureTel integer representation (seconds since Jan 1st, 1997)
	 * into Date object.
	 * @param byte1 first byte in transfer order
	 * @param byte2 second byte in transfer order
	 * @param byte3 third byte in transfer order
	 * @param byte4 fourth byte in transfer order
	 * @return the respective date object
	 */
	static Date toDate(final byte byte1, final byte byte2,
			final byte byte3, final byte byte4) {
		// The arguments are passed in reverse transfer order. Multiplying by 1000L turns seconds
		// into milliseconds in long arithmetic, so the full unsigned 32-bit range does not
		// overflow.
		final long time = EventParser.Frame.toUnsignedInt(byte4, byte3, byte2,
				byte1) * 1000L;
		final Calendar cal = Calendar.getInstance();
		// The base is midnight in the default time zone. set() leaves the millisecond field as
		// getInstance() filled it, so the result may carry up to 999 ms of the current time.
		cal.set(1997, 0, 1, 0, 0, 0);
		final long cTime = cal.getTimeInMillis();
		cal.setTimeInMillis(cTime + time);
		return cal.getTime();
	}
	
}
