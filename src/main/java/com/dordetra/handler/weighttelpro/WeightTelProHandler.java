/*
 * Runs the scale's side of a fixed request and reply exchange as a state machine. Each parseData
 * call appends bytes to the inherited buffer and tries to parse the packet the current state
 * expects. On success it advances and returns the reply payload, otherwise null. The measurement
 * is filled from a reading packet and then a device-info packet and stored before the closing
 * space and heartbeat exchange. postParsingAction resets everything after END and notifies the
 * listener.
 */
package com.dordetra.handler.weighttelpro;

import com.dordetra.ConfirmPacket;
import com.dordetra.DeviceIdentity;
import com.dordetra.DeviceInfoPacket;
import com.dordetra.DualHeaderPacket;
import com.dordetra.EventParser;
import com.dordetra.HeartbeatPacket;
import com.dordetra.PingPacket;
import com.dordetra.ReadingPacket;
import com.dordetra.SpacePacket;
import com.dordetra.handler.iem.NullProtocol;
import com.dordetra.models.weight.WeightTelProMeasurement;
import com.dordetra.models.weight.WeightValue;
import com.dordetra.models.weight.WeightValue.WeightUnit;
import com.dordetra.sensor.AbstractSensorHandler;
import com.dordetra.sensor.SensorHandlerCallbacks;

import java.math.BigDecimal;
import java.util.Date;

public class WeightTelProHandler extends AbstractSensorHandler {
	
	/**
	 * A state only changes when its expected packet parses as valid. Partial data leaves it in
	 * place for the next call.
	 */
	private enum WeightTelProState {
		WAITING,
		IDENTIFIED_DEVICE,					// received confirm packet, answered with dual header
		RECEIVED_MEASUREMENT,				// expecting space packet, answer with ping packet
		REQUESTED_FIRMWARE,				    // expecting device info
		GOT_FIRMWARE,				        // expecting space packet, answer with heartbeat packet
		GOT_ACKNOWLEDGE,					// expecting dual header
		END,
	};
	
	private WeightTelProState state;
	
	/**
	 * Null in WAITING and after either reset. Created in IDENTIFIED_DEVICE, which
	 * REQUESTED_FIRMWARE relies on having happened.
	 */
	private WeightTelProMeasurement measurement;
	
	public WeightTelProHandler(final SensorHandlerCallbacks callbacks) {
		super(new NullProtocol(), callbacks);
		connectionInformationList.add(new DeviceIdentity("00001101-0000-1000-8000-00805F9B34FB","GlucoTel SPP"));
		connectionInformationList.add(new DeviceIdentity("00001234-0000-1000-8000-00805F9B34FB","GlucoTel SPP"));
		state = WeightTelProState.WAITING;
	}
	

	/**
	 * Called by the transport when the connection has been closed for whatever reason
	 */
	public void onConnectionLoss() {
		buffer = null;
		measurement = null;
		state = WeightTelProState.WAITING;
	}
	
	@Override
	public boolean isCommunicationStart(final byte[] bytes) {
		// Checks the given bytes without touching buffer or state. Type byte 2 distinguishes this
		// start packet from the 3 that WeightTelHandler accepts.
		final ConfirmPacket confirmPacket = new ConfirmPacket((byte)2);
		confirmPacket.parse(bytes);
		return (confirmPacket.isValid());
	}

	
	@Override
	public byte[] startsCommunication() {
		return null;
	}
	
	
	/**
	 * Called upon completion of {@link #parseData(byte[])}.
	 */
	@Override
	public void postParsingAction() {
		// Runs after each parseData but acts only in END. It then drops the measurement and buffer
		// so the next confirm packet begins a new session.
		if(state != WeightTelProState.END) return;
		if(measurement != null) {
			measurement = null;
		}
		buffer = null;
		state = WeightTelProState.WAITING;
		if (communicationListener!=null) {
			communicationListener.onComplete();
		}
	}

	@Override
	public byte[] parseData(final byte[] bytes) {
		appendData(bytes);
		switch(state)  {
			case WAITING:							// how this started, we have read the confirm packet now
			{																						
				final ConfirmPacket confirmPacket = new ConfirmPacket((byte)2);
				// The parser's result replaces buffer on success and failure alike, so the next
				// state parses from whatever the parser left.
				buffer = confirmPacket.parse(buffer);
				if(confirmPacket.isValid()) {
					state = WeightTelProState.IDENTIFIED_DEVICE;
					return (new DualHeaderPacket(confirmPacket,true)).getPayload();	
				}
			} break; // WAITING
			case IDENTIFIED_DEVICE:					// expecting the reading packet
			{
				final ReadingPacket readingPacket = new ReadingPacket();
				buffer = readingPacket.parse(buffer);
				if(readingPacket.isValid()) {
					state = WeightTelProState.RECEIVED_MEASUREMENT;
					measurement = new WeightTelProMeasurement();
					// Both dates are the local time the reading was parsed; no device clock is
					// read.
					Date sent = new Date();
					measurement.setDate(sent);
					measurement.setReceivedOnClient(sent);
					// The weight value is set only for status 0, as kilograms. For any other
					// status the stored event has no weight value, though the count is still
					// recorded.
					if (readingPacket.getStatus()==0) {
						WeightValue value = new WeightValue(WeightUnit.KG, new BigDecimal(readingPacket.getWeight()));
						measurement.setWeightValue(value);
					}
					measurement.setMeasurementCount(readingPacket.getMeasurementCount());
					return (new DualHeaderPacket(readingPacket,true)).getPayload();
				}
			} break; // IDENTIFIED_DEVICE
			case RECEIVED_MEASUREMENT:
			{
				final SpacePacket echo = new SpacePacket();
				buffer = echo.parse(buffer);
				if(echo.isValid()) {
					state = WeightTelProState.REQUESTED_FIRMWARE;
					return (new PingPacket()).getPayload();
				}
			} break; // RECEIVED_MEASUREMENT
			case REQUESTED_FIRMWARE:
			{
				final DeviceInfoPacket deviceInfoPacket = new DeviceInfoPacket();
				buffer = deviceInfoPacket.parse(buffer);
				if(deviceInfoPacket.isValid()) {
					measurement.setBluetoothAddress(deviceInfoPacket.getAddress());
					measurement.setFirmwareVersion(deviceInfoPacket.getVersion());
					measurement.setSerialNumber(Integer.toString(deviceInfoPacket.getSerialNumber()));
					// The sensor ID is "WTp" plus the hex address without colons. Storing here
					// means the event survives a connection lost during the closing exchange.
					measurement.setSensorId("WTp"+EventParser.Frame.toHex(deviceInfoPacket.getAddress()).replace(":", ""));
					state = WeightTelProState.GOT_FIRMWARE;
					callbacks.storeEvent(measurement);
					return (new DualHeaderPacket(deviceInfoPacket,true)).getPayload();
				}
			} break; // REQUESTED_FIRMWARE
			case GOT_FIRMWARE:
			{
				final SpacePacket echo = new SpacePacket();
				buffer = echo.parse(buffer);
				if(echo.isValid()) {
					state = WeightTelProState.GOT_ACKNOWLEDGE;
					return (new HeartbeatPacket()).getPayload();
				}
			} break; // GOT_FIRMWARE
			case GOT_ACKNOWLEDGE:
			{
				final HeartbeatPacket hb = new HeartbeatPacket((byte) 0);
				// Expects a dual header wrapping a heartbeat, built with the false flag unlike the
				// replies sent above.
				final DualHeaderPacket heartbeatConfirmation = new DualHeaderPacket(hb,false);
				buffer = heartbeatConfirmation.parse(buffer);
				if(heartbeatConfirmation.isValid()) {
					// No reply is returned; postParsingAction performs the reset on END.
					state = WeightTelProState.END; // start over
					return null;
				}
			} break; 
			default:
			{
				break;
			}
		}
		return null;
	}

}
