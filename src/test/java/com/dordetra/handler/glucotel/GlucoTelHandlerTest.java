/*
 * Drives the GlucoTel handler through whole exchanges, with the test playing the meter. app.start
 * hands the handler its first bytes and send hands it later ones; each returns the handler's
 * reply, or null while a frame is still incomplete. A set-up transfer answers the meter's 0x06
 * with the date, the 'T' echo with the calibration code, and the device information with
 * completion. A record transfer echoes each 15-byte record and stores it as a GlucoTelMeasurement.
 * AppCallbacks' completed counter and stored list show what the handler reported.
 */
package com.dordetra.handler.glucotel;

import static com.dordetra.AppCallbacks.bytes;
import static com.dordetra.AppCallbacks.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordetra.AppCallbacks;
import com.dordetra.models.glucose.GlucoTelMeasurement;
import com.dordetra.models.glucose.GlucoTelMeasurement.MeasurementType;
import com.dordetra.models.glucose.GlucoseMeasurement.ValueType;
import com.dordetra.models.glucose.GlucoseValue.GlucoseUnit;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The GlucoTel handler as ConnectionThread drives it, with the test playing the meter.
 */
public class GlucoTelHandlerTest
{
	/**
	 * Six address bytes; the stored sensor id is expected to be their hex digits, 001A7DDA7113.
	 */
	private static final byte[] ADDRESS = { 0x00, 0x1A, 0x7D, (byte) 0xDA, 0x71, 0x13 };
	/**
	 * Device information frame: 'I', the address, the unit text, then the strings read back as
	 * firmware version, serial number and software version.
	 */
	private static final byte[] INFO = bytes('I', ADDRESS, "mg/dL ", "20120315", "SN123456", "V1.2");

	private final AppCallbacks app = new AppCallbacks();
	private final GlucoTelHandler handler = new GlucoTelHandler(app);

	/** A glucose record of 5 March 2024, 14:07: value, battery 3.1 V, code 515, number 17, 22 degrees. */
	private static byte[] record(int value, int mode)
	{
		// Layout: a leading 0x00 that the echo leaves out, then day, month, two-digit year, hour,
		// minute, value high byte first, battery in tenths of a volt, code as two bytes (2 × 256 +
		// 3 = 515), count as two bytes, mode and temperature.
		return bytes(0x00, 5, 3, 24, 14, 7, value >> 8, value & 0xFF, 31, 2, 3, 0, 17, mode, 22);
	}

	/** The meter's set-up, as in the first test. */
	private void setUpMeter()
	{
		// Runs a whole set-up transfer, so afterwards app.completed is 1 and the device
		// information is known; INFO and the closing space go in one chunk.
		app.start(handler, 0x06);
		send(handler, 'T', 'T', 0x15);
		send(handler, 'V', 'V', ' ');
		send(handler, INFO, ' ');
	}

	@Test
	public void setUpTransferSendsDateAndCalibrationCodeThenCompletes()
	{
		app.currentDate = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).getTime();

		// The reply to 0x06 is 'T' followed by app.currentDate as day 5, month 3, year 24, hour
		// 14, minute 7.
		assertArrayEquals(bytes('T', 5, 3, 24, 14, 7), app.start(handler, 0x06));
		// A lone 'T' is only half of the echo, so nothing is answered yet.
		assertNull(send(handler, 'T'));
		// Once the echo and 0x15 are complete, the handler sends 'V' and the calibration code 515
		// as its two bytes 2, 3.
		assertArrayEquals(bytes('V', 2, 3), send(handler, 'T', 0x15));
		assertNull(send(handler, 'V', 'V'));
		assertArrayEquals(bytes(0x05), send(handler, ' '));
		// The information is split after 10 bytes; neither half is answered, and the transfer does
		// not complete before the closing space.
		assertNull(send(handler, Arrays.copyOf(INFO, 10)));
		assertNull(send(handler, Arrays.copyOfRange(INFO, 10, INFO.length)));
		assertEquals(0, app.completed);
		assertArrayEquals(bytes(0x04, 0), send(handler, ' '));
		assertEquals(1, app.completed);
		assertTrue(app.stored.isEmpty());
	}

	@Test
	public void recordTransferStoresEachRecordWithTheDeviceInformation()
	{
		setUpMeter();
		byte[] record = record(123, 0);

		// The acknowledgement repeats 'D' twice and echoes record bytes 1 to 14; completed stays 1
		// because that completion came from setUpMeter.
		assertArrayEquals(bytes('D', 'D', Arrays.copyOfRange(record, 1, 15)), app.start(handler, record));
		// The second record is split after 6 bytes and is acknowledged only once it is whole.
		assertNull(send(handler, Arrays.copyOf(record, 6)));
		assertArrayEquals(bytes('D', 'D', Arrays.copyOfRange(record, 1, 15)),
				send(handler, Arrays.copyOfRange(record, 6, 15)));
		assertEquals(1, app.completed);
		assertArrayEquals(bytes(0x04, 0), send(handler, ' '));
		assertEquals(2, app.completed);

		assertEquals(2, app.stored.size());
		GlucoTelMeasurement measurement = (GlucoTelMeasurement) app.stored.get(0);
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7).getTime(), measurement.getDate());
		// 123 mg/dL read back in mmol/L matches 123 / 18 rounded to four places.
		assertEquals(new BigDecimal("6.8333"), measurement.getGlucoseValue().getValue(GlucoseUnit.MMOL_L));
		assertEquals(ValueType.NORMAL, measurement.getValueType());
		assertEquals(MeasurementType.NORMAL, measurement.getMeasurementType());
		// Battery byte 31 is read as tenths of a volt: 3.1 V.
		assertEquals(3.1, measurement.getBatteryVoltage(), 1e-9);
		assertEquals(515, measurement.getCalibrationCode());
		assertEquals(17, measurement.getMeasurementCount());
		assertEquals(22.0, measurement.getTemperature(), 1e-9);
		// The remaining fields come from INFO, sent during set-up, rather than from the record.
		assertEquals("001A7DDA7113", measurement.getSensorId());
		assertArrayEquals(ADDRESS, measurement.getBluetoothAddress());
		assertEquals("20120315", measurement.getFirmwareVersion());
		assertEquals("SN123456", measurement.getSerialNumber());
		assertEquals("V1.2", measurement.getSoftwareVersion());
		assertEquals(GlucoseUnit.MG_DL, measurement.getSensorGlucoseUnit());
	}

	@Test
	public void invalidCalibrationCodeSendsZero()
	{
		// Without a calibration code, the 'V' frame carries 0, 0.
		app.calibrationCode = null;
		app.start(handler, 0x06);
		assertArrayEquals(bytes('V', 0, 0), send(handler, 'T', 'T', 0x15));
	}

	@Test
	public void outOfRangeValuesAndControlsAreFlaggedAndControlsAcknowledgedWithE()
	{
		setUpMeter();
		byte[] control = record(1008, 1);

		// Mode 1 marks a control reading, which is acknowledged with 'E' in place of 'D'.
		assertArrayEquals(bytes('E', 'E', Arrays.copyOfRange(control, 1, 15)), app.start(handler, control));
		send(handler, record(1009, 0));

		// The test expects value 1008 to be flagged LOW and value 1009 to be flagged HIGH.
		GlucoTelMeasurement low = (GlucoTelMeasurement) app.stored.get(0);
		assertEquals(ValueType.LOW, low.getValueType());
		assertEquals(MeasurementType.CONTROL, low.getMeasurementType());
		assertEquals(ValueType.HIGH, ((GlucoTelMeasurement) app.stored.get(1)).getValueType());
	}

	@Test
	public void recordBeforeAnySetUpIsAcknowledgedAndStoredWithoutDeviceInformation()
	{
		byte[] record = record(123, 0);

		// Without a prior set-up, the record is still echoed and stored, but the device fields
		// such as the sensor id stay null.
		assertArrayEquals(bytes('D', 'D', Arrays.copyOfRange(record, 1, 15)), app.start(handler, record));
		GlucoTelMeasurement measurement = (GlucoTelMeasurement) app.stored.get(0);
		assertEquals(17, measurement.getMeasurementCount());
		assertNull(measurement.getSensorId());
	}
}
