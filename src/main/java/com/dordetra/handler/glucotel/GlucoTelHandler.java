package com.dordetra.handler.glucotel;

import com.dordetra.AckPacket;
import com.dordetra.ConfigPacket;
import com.dordetra.DeviceIdentity;
import com.dordetra.DeviceInformationPacket;
import com.dordetra.DualHeaderPacket;
import com.dordetra.EventParser;
import com.dordetra.GlucoseRecordPacket;
import com.dordetra.HeartbeatPacket;
import com.dordetra.NackPacket;
import com.dordetra.Packet;
import com.dordetra.PingPacket;
import com.dordetra.ShortValuePacket;
import com.dordetra.SpacePacket;
import com.dordetra.handler.iem.NullProtocol;
import com.dordetra.models.glucose.GlucoTelMeasurement;
import com.dordetra.models.glucose.GlucoTelMeasurement.MeasurementType;
import com.dordetra.models.glucose.GlucoseMeasurement.ValueType;
import com.dordetra.models.glucose.GlucoseValue;
import com.dordetra.models.glucose.GlucoseValue.GlucoseUnit;
import com.dordetra.sensor.AbstractSensorHandler;
import com.dordetra.sensor.SensorHandlerCallbacks;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sensor handler used to handle GlucoTel sensors.
 */
public class GlucoTelHandler extends AbstractSensorHandler
{
	/** The current communication state. */
	private State state;

	/** The information about the connected device. */
	private DeviceInfo deviceInfo;

	/** The flag used to determine when to request the firmware. */
	private boolean firmwareRequested;

	/**
	 * These are the possible states of the state machine used to handle the transmission.
	 */
	protected enum State
	{
		/**
		 * Waiting for the sensor to signal the end of handshake or to send record 00.
		 */
		WAITING,

		/** The client program has set the date on the device. */
		SENT_DATE,

		/** The client is waiting for the meter to request the calibration code. */
		WAIT_FOR_CALIBRATION_CODE_REQUEST,

		/** The client has sent the calibration code. */
		SENT_CALIBRATION_CODE,

		/** The client is waiting for the meter's new data request. */
		WAIT_FOR_ANY_NEW_DATA_REQUEST,

		/** The client is waiting for the device information of the meter. */
		WAIT_FOR_FIRMWARE,

		/** The client is waiting for the next measurement to be sent or its ending. */
		WAIT_FOR_MEASUREMENT,

		/** The transfer is complete, the connection may be stopped. */
		END
	}

	/** The list of pending measurements. */
	private List<GlucoTelMeasurement> pendingMeasurements;

	/**
	 * Creates a new GlucoTelHandler.
	 * 
	 * @param callbacks
	 *            The listener receiving notification about the handlers work.
	 * @throws IllegalArgumentException
	 *             if <code>callbacks</code> is <code>null</code>
	 */
	public GlucoTelHandler(SensorHandlerCallbacks callbacks)
	{
		// The base constructor receives callbacks before the null check below runs.
		super(new NullProtocol(), callbacks);

		if (callbacks == null)
		{
			throw new IllegalArgumentException("Listener must not be null!");
		}

		// add connection information for Bluetooth Serial Port Protocol sent by this handler
		connectionInformationList.add(new DeviceIdentity("00001101-0000-1000-8000-00805F9B34FB",
				"GlucoTel SPP"));

		// first the communication just has to wait for a call
		state = State.WAITING;
		pendingMeasurements = new ArrayList<GlucoTelMeasurement>();
	}

	/**
	 * Checks whether the given data can be handled by the GlucoTelHandler. The GlucoTelHandler
	 * checks whether the data contains either a ACK or a record 00.
	 * 
	 * @return <code>true</code> if the data is either an {@link AckPacket} or a
	 *         {@link GlucoseRecordPacket} containing record 00, <code>false</code> otherwise.
	 */
	public boolean isCommunicationStart(final byte[] data)
	{
		// the initial packet sent by the sensor is an ACK
		Packet packet = new AckPacket();
		// The parse results are discarded, so probing consumes nothing; parseData later gets the
		// same bytes.
		packet.parse(data);

		// if the payload is a valid ACK, this is a GlucoTel device
		if (packet.isValid())
		{
			return true;
		}

		// if there is no ACK, the device might skip the handshake and directly start with the
		// 00 record
		packet = new GlucoseRecordPacket();
		packet.parse(data);

		// if the payload is a valid record 00, this is a GlucoTel device
		if (packet.isValid())
		{
			return true;
		}

		return false;
	}

	/**
	 * Handles the received data according to the current state and the given data.
	 */
	public byte[] parseData(final byte[] data)
	{
		// save the data which has been parsed
		appendData(data);

		Packet packet;
		switch (state)
		{
		// waiting for the meter to send the ACK for indicating the end of the handshake
		case WAITING:
			// this might be a GlucoseRecordPacket and ACK Packet
			packet = new GlucoseRecordPacket();
			// Each parse returns the remaining bytes, which replace buffer. The record probe runs
			// first, so a meter that starts with record 00 skips the date and calibration steps.
			buffer = packet.parse(buffer);
			if (packet.isValid())
			{
				state = State.WAIT_FOR_MEASUREMENT;
				return handleMeasurement((GlucoseRecordPacket) packet);
			}

			packet = new AckPacket();
			buffer = packet.parse(buffer);
			if (packet.isValid())
			{
				state = State.SENT_DATE;
				Date date = callbacks.getCurrentDate();
				// getMonth() is zero-based, hence +1; getYear() counts from 1900, so subtracting
				// 100 gives years past 2000.
				return new ConfigPacket(date.getDate(), date.getMonth() + 1, date.getYear() - 100,
						date.getHours(), date.getMinutes()).getPayload();
			}
			break;
		// waiting for the end of the DateTimePacket
		case SENT_DATE:
			// parser for basic packets
			DualHeaderPacket dayPacket = new DualHeaderPacket(new ConfigPacket(), false);
			// An incomplete or invalid packet returns null and keeps this state, so the next chunk
			// is appended and parsed again.
			buffer = dayPacket.parse(buffer);

			// if the packet is not valid, return null
			if (!dayPacket.isValid())
			{
				return null;
			}

			// when the parsing was successful and the packet type was correct,
			// send a request for the calibration code
			state = State.WAIT_FOR_CALIBRATION_CODE_REQUEST;
			// The remaining buffer is checked at once in case the meter's NACK arrived in the same
			// chunk.
			return handleCalibrationRequest();

		// waiting for the glucometer to request the calibration code
		case WAIT_FOR_CALIBRATION_CODE_REQUEST:
			return handleCalibrationRequest();

		// waiting for the end of the calibration code packet
		case SENT_CALIBRATION_CODE:
			// the byte array will hold all the request data
			DualHeaderPacket calibrationPacket = new DualHeaderPacket(new ShortValuePacket(),
					false);
			buffer = calibrationPacket.parse(buffer);

			// if the packet is not valid, return null
			if (!calibrationPacket.isValid())
			{
				return null;
			}

			// start the communication with the any new data request packet
			firmwareRequested = false;
			// firmwareRequested was just reset, so the first new-data request is answered with a
			// ping for device info and the second ends the transfer.
			state = State.WAIT_FOR_ANY_NEW_DATA_REQUEST;
			return handleNewDataRequest();

		// waiting for the user to wish to transfer all new data
		case WAIT_FOR_ANY_NEW_DATA_REQUEST:
			return handleNewDataRequest();

		// waiting for the device information of the meter
		case WAIT_FOR_FIRMWARE:
			DeviceInformationPacket deviceInformationPacket = new DeviceInformationPacket();
			this.buffer = deviceInformationPacket.parse(buffer);
			if (!deviceInformationPacket.isValid())
			{
				return null;
			}
			deviceInfo = new DeviceInfo();
			deviceInfo.setAddress(deviceInformationPacket.getAddress());
			deviceInfo.setUnit(deviceInformationPacket.getUnit());
			deviceInfo.setFirmwareVersion(deviceInformationPacket.getFirmwareVersion());
			deviceInfo.setSerialNumber(deviceInformationPacket.getSerialNumber());
			deviceInfo.setSoftwareVersion(deviceInformationPacket.getSoftwareVersion());
			// firmwareRequested is now true, so the next new-data request is answered with a
			// heartbeat and ends the transfer.
			state = State.WAIT_FOR_ANY_NEW_DATA_REQUEST;
			return handleNewDataRequest();

		// waiting for the next measurement or the end of all measurements
		case WAIT_FOR_MEASUREMENT:
			// this might be a GlucoseRecordPacket and ACK Packet
			packet = new GlucoseRecordPacket();
			buffer = packet.parse(buffer);
			if (packet.isValid())
			{
				// Each record gets its own acknowledge, and the handler keeps waiting for more.
				state = State.WAIT_FOR_MEASUREMENT;
				return handleMeasurement((GlucoseRecordPacket) packet);
			}

			SpacePacket spacePacket = new SpacePacket();
			buffer = spacePacket.parse(buffer);
			if (spacePacket.isValid())
			{
				// A space packet here means no more records; the heartbeat reply and END let
				// postParsingAction finish.
				state = State.END;
				return new HeartbeatPacket().getPayload();
			}

			break;

		// just drop data if the handler is not initialized
		default:
			// END is reset to WAITING by postParsingAction after each parse, so data is only
			// dropped between those two calls.
			return null;
		}

		return null;
	}

	/**
	 * Resets the GlucoTelHandler to its initial state when the connection is lost.
	 */
	@Override
	public void onConnectionLoss()
	{
		// Partial data is cleared so the next connection parses only fresh bytes.
		buffer = null;
		flushMeasurements();
		state = State.WAITING;
	}

	@Override
	public byte[] startsCommunication()
	{
		// Null means the handler sends nothing first and waits for the meter's ACK or record 00.
		return null;
	}

	/**
	 * Acknowledges the receipt of a measurement and stores it. It also determines whether the
	 * measurement is a control measurement.
	 * 
	 * @param packet
	 *            The {@link GlucoseRecordPacket} to handle.
	 * @return The acknowledges for the {@link GlucoseRecordPacket}.
	 */
	private byte[] handleMeasurement(final GlucoseRecordPacket packet)
	{
		try
		{
			// create a Measurement
			GlucoTelMeasurement measurement = new GlucoTelMeasurement();
			measurement.setDate(packet.getTimestamp());
			measurement.setReceivedOnClient(new Date());

			// the glucose value
			GlucoseValue glucose = new GlucoseValue(GlucoseUnit.MG_DL, new BigDecimal(
					packet.getGlucoseValue()));

			measurement.setValueType(ValueType.NORMAL);

			// Values 1008 and 1009 are flagged LOW and HIGH; the glucose value above still holds
			// the raw value.
			if (packet.getGlucoseValue() == 1008)
			{
				measurement.setValueType(ValueType.LOW);
			}

			if (packet.getGlucoseValue() == 1009)
			{
				measurement.setValueType(ValueType.HIGH);
			}

			measurement.setGlucoseValue(glucose);

			measurement.setBatteryVoltage(packet.getBatteryVoltage());
			measurement.setCalibrationCode(packet.getCalibrationCode());
			measurement.setMeasurementCount(packet.getMeasurementCount());
			MeasurementType type = MeasurementType.NORMAL;
			// Mode 1 marks a control measurement; every other mode counts as normal.
			if (packet.getMode() == 1)
			{
				type = MeasurementType.CONTROL;
			}
			measurement.setMeasurementType(type);

			// A meter that skips the set-up sends its records before any device information; they
			// are stored without it.
			if (deviceInfo != null)
			{
				// The sensor id is the hex form of the address with every colon removed.
				measurement.setSensorId(EventParser.Frame.toHex(deviceInfo.getAddress()).replaceAll(":", ""));
				measurement.setBluetoothAddress(deviceInfo.getAddress());
				// the firmware version gets set in the detail packet
				measurement.setFirmwareVersion(deviceInfo.getFirmwareVersion());
				// Units other than these exact strings leave the sensor unit unset.
				if (deviceInfo.getUnit().equals("mg/dL"))
				{
					measurement.setSensorGlucoseUnit(GlucoseUnit.MG_DL);
				}
				if (deviceInfo.getUnit().equals("mmol/L"))
				{
					measurement.setSensorGlucoseUnit(GlucoseUnit.MMOL_L);
				}

				measurement.setSerialNumber(deviceInfo.getSerialNumber());
				measurement.setSoftwareVersion(deviceInfo.getSoftwareVersion());
			}
			measurement.setTemperature(packet.getTemperature());

			callbacks.storeEvent(measurement);

			pendingMeasurements.add(measurement);

			// in case the measurement was a control, the acknowledge has to include this
			if (measurement.getMeasurementType() == MeasurementType.CONTROL)
			{
				// Header E acknowledges a control and D a normal record; the received packet is
				// reused as the body of the reply.
				packet.setHeader((byte) 'E');
			}
			else
			{
				packet.setHeader((byte) 'D');
			}

			return new DualHeaderPacket(packet, true).getPayload();
		}
		catch (Exception e)
		{

		}
		// Any exception while building the measurement drops it and returns null, so no
		// acknowledge is sent.
		return null;
	}

	/**
	 * Handles the calibration request sent by the sensor.
	 * 
	 * @returns The packet containing the calibration code.
	 */
	private byte[] handleCalibrationRequest()
	{
		// check whether a NackPacket was received
		NackPacket packet = new NackPacket();

		// try to retrieve the packet
		buffer = packet.parse(buffer);

		// if there is no valid Packet, return null until there's more data
		if (!packet.isValid())
		{
			return null;
		}

		// The state advances before the code is read, so an invalid code still moves on with 0.
		state = State.SENT_CALIBRATION_CODE;
		try
		{
			int code = callbacks.getGlucotelCalibrationCode();
			return new ShortValuePacket(code).getPayload();
		}

		// if the calibration code is invalid, send 0 instead
		catch (InvalidCalibrationCodeException e)
		{
			return new ShortValuePacket(0).getPayload();
		}
	}

	/**
	 * Handles the any new data request coming from the sensor.
	 * 
	 * @return The {@link PingPacket} or {@link HeartbeatPacket} .
	 */
	private byte[] handleNewDataRequest()
	{
		SpacePacket newDataRequestPacket = new SpacePacket();
		buffer = newDataRequestPacket.parse(buffer);
		if (!newDataRequestPacket.isValid())
		{
			return null;
		}

		Packet packet;
		// The first request asks for device info with a ping; the second answers with a heartbeat
		// and ends.
		if (!firmwareRequested)
		{
			state = State.WAIT_FOR_FIRMWARE;
			packet = new PingPacket();
			firmwareRequested = true;
		}
		else
		{
			state = State.END;
			packet = new HeartbeatPacket();
			firmwareRequested = false;
		}

		return packet.getPayload();
	}

	/**
	 * Waits for the meter to end the communication.
	 */
	@Override
	public void postParsingAction()
	{
		// only react to the communication end packet
		if (state != State.END)
		{
			return;
		}

		// The handler is reset before onComplete so it is ready for the next connection.
		buffer = null;
		state = State.WAITING;

		if (communicationListener != null)
		{
			// onComplete on ConnectionThread detaches this handler by setting the listener to
			// null.
			communicationListener.onComplete();
		}

		// start to flush the local measurements
		if (!pendingMeasurements.isEmpty())
		{
			flushMeasurements();
		}
	}

	/**
	 * Collects all locally stored measurements and clears the local list.
	 */
	private void flushMeasurements()
	{
		// check if there is something to store
		if (pendingMeasurements.isEmpty())
		{
			return;
		}

		List<GlucoTelMeasurement> measurementList = new ArrayList<GlucoTelMeasurement>();

		// collect the measurements to flush
		for (GlucoTelMeasurement measurement : pendingMeasurements)
		{
			measurementList.add(measurement);
		}

		// clear the collection of local measurements
		pendingMeasurements.clear();
	}
}
