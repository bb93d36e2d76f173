package com.dordetra.android.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dordetra.Callback;
import com.dordetra.sensor.ISensorHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

/**
 * A ConnectionThread handles the communication with the sensor. It lets the sensor handlers start
 * their communication and writes the data to the socket. It also stops as soon as the sensor
 * handler signals the end of the connection.
 */
public final class ConnectionThread extends Thread implements Callback
{
	/** The application context. */
	private Context context;

	/** The socket used to communicate with the sensor. */
	private BluetoothSocket socket;

	/** The input stream. */
	private DataInputStream input;

	/** The output stream. */
	private DataOutputStream output;

	/** The handlers taking part in the communication. */
	private Set<ISensorHandler> handlers;

	/** The currently active handler. */
	private ISensorHandler activeHandler;

	/** A helper buffer to receive data and identify the protocol to use. */
	private byte[] receiveBuffer;

	/** Indicator showing whether the Thread is running or not. */
	private volatile boolean stopped;

	/**
	 * Creates a new ConnectionThread.
	 *
	 * @param socket
	 *            The socket used to communicate with the sensor.
	 * @param handlers
	 *            The ISensorHandlers taking part in the communication.
	 */
	public ConnectionThread(final BluetoothSocket socket, final Set<ISensorHandler> handlers,
			final Context context)
	{
		super();
		this.context = context;
		this.socket = socket;
		this.handlers = handlers;
	}

	/**
	 * Sets the stopped flag to <code>true</code>.
	 */
	private synchronized void setStopped()
	{
		// Called from the disconnect receiver.
		stopped = true;
	}

	/**
	 * The main thread method. It waits for the first devices to send data and reacts according to
	 * them. The connection stops as soon as a handler signals the end of the transmission.
	 */
	@Override
	public final void run()
	{
		// this thread is now running
		stopped = false;

		// listen to disconnects
		IntentFilter disconnectFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		disconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		context.registerReceiver(disconnectReceiver, disconnectFilter);

		// get the input and output streams from the socket
		DataInputStream tmpIn = null;
		DataOutputStream tmpOut = null;

		try
		{
			tmpIn = new DataInputStream(socket.getInputStream());
			tmpOut = new DataOutputStream(socket.getOutputStream());
		}
		catch (IOException e)
		{
			// without its streams the connection cannot be served: end it and clean up
			stopped = true;
		}

		// assign the streams to the fields
		input = tmpIn;
		output = tmpOut;

		// start communication for every registered handler
		for (ISensorHandler handler : handlers)
		{
			// A non-null result, even an empty array, makes the handler active and skips detection
			// through findHandler; if several return data, each is written and the last one stays
			// active.
			byte[] startData = handler.startsCommunication();

			if (startData != null && !stopped)
			{
				activeHandler = handler;
				write(startData);
			}
		}

		// starter variable for reading from the socket
		byte[] preload;

		// Keep listening to the InputStream while connected
		while (!stopped)
		{
			// Returns null when nothing is waiting, so the loop polls without blocking.
			preload = readAvailable();

			// check whether there is data available
			if (preload != null)
			{
				// if we don't have an active handler yet, we have to find it
				if (activeHandler == null)
				{
					// find the correct handler
					activeHandler = findHandler(preload);

					// if there still is no handler, we skip further handling
					if (activeHandler == null)
					{
						// Unmatched bytes stay in receiveBuffer, and later reads are appended
						// until a handler recognizes the accumulated start.
						continue;
					}

					// if the handler has been found, let it know about the ConnectionThread
					activeHandler.setCommunicationListener(this);

					// from now on, use the receiveBuffer as incoming data
					preload = receiveBuffer;
				}

				// get data from the currently active handler
				byte[] data = activeHandler.parseData(preload);

				// if we have data to send, send it.
				if (data != null)
				{
					write(data);
				}

				// Runs after every chunk, even when nothing was written; GlucoTelHandler uses it
				// to detect the end state and call onComplete.
				activeHandler.postParsingAction();

			}
		}

		// unregister disconnect listener
		context.unregisterReceiver(disconnectReceiver);

		// close resources
		if (input != null)
		{
			try
			{
				input.close();
			}
			catch (IOException e)
			{
				// can be ignored, since it will be set to null
			}

			input = null;
		}

		if (output != null)
		{
			try
			{
				output.close();
			}
			catch (IOException e)
			{
				// can be ignored, since it will be set to null
			}

			output = null;
		}

		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// socket closing exceptions can be ignored, since the
			// thread will stop anyway
		}
	}

	/**
	 * Called by the active handler when its transfer is done; ends the read loop and detaches the
	 * handler from this thread.
	 */
	@Override
	public final synchronized void onComplete()
	{
		stopped = true;

		// unregister the socket from the handler
		if (activeHandler != null)
		{
			activeHandler.setCommunicationListener(null);
		}
	}

	/**
	 * Finds the handler which can handler the preloaded data using its protocol.
	 *
	 * @param preload
	 *            The data pre-loaded from the given socket.
	 * @return The first ISensorHandler which can handle the specified data using its protocol,
	 *         <code>null</code> if no handler can handle the data (yet).
	 */
	private ISensorHandler findHandler(final byte[] preload)
	{
		// if the preloaded data is null, create an empty byte array
		byte[] data = preload == null ? new byte[0] : preload;

		// append the given data to the receive buffer
		if (receiveBuffer != null)
		{
			// For example, 3 buffered bytes plus 2 new ones give a 5-byte array with the new bytes
			// starting at index 3.
			byte[] combined = new byte[receiveBuffer.length + data.length];

			System.arraycopy(receiveBuffer, 0, combined, 0, receiveBuffer.length);
			System.arraycopy(data, 0, combined, receiveBuffer.length, data.length);

			receiveBuffer = combined;
		}
		else
		{
			receiveBuffer = data;
		}

		// iterate all handlers searching for a handler which can work with the data
		for (ISensorHandler handler : handlers)
		{
			// if the handler CAN handle the data, return the handler for future calls).
			if (handler.isCommunicationStart(receiveBuffer))
			{
				// The first match in the set's iteration order wins; the buffer is kept so the
				// chosen handler is given the whole accumulated start.
				return handler;
			}
		}

		return null;
	}

	/**
	 * Reads all data from the input stream which is available at the moment, returning <code>null
	 * </code> if there is no data available.
	 *
	 * @return The data from a single read process, or <code>null</code> if there is no data.
	 */
	private byte[] readAvailable()
	{
		int cnt;
		byte[] data = null;

		try
		{
			// Zero available bytes return null, so no empty arrays reach the handlers.
			if ((cnt = input.available()) == 0)
			{
				return null;
			}

			data = new byte[cnt];
			// a read may take fewer bytes than were available
			data = Arrays.copyOf(data, input.read(data));
		}
		catch (IOException e)
		{
			// since we are already in a loop, we just keep trying
		}

		return data;
	}

	/**
	 * Writes the specified data to the output stream
	 *
	 * @param data
	 *            The data to send.
	 */
	private void write(final byte[] data)
	{
		try
		{
			// Write errors are dropped; the caller is not told that a reply was lost.
			output.write(data);
			output.flush();
		}
		catch (IOException e)
		{
			// don't do anything in catch block
		}
	}

	/** Listens for connection loss, causing this connection thread to stop. */
	private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver()
	{
		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			// when the sensor of this connection disconnects
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) && socket.getRemoteDevice()
					.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)))
			{
				// make the whole connection quit
				setStopped();

				// notify the active handler about the connection loss
				if (activeHandler != null)
				{
					// The handler is told after the stop flag is set, so its reset runs while the
					// read loop is ending.
					activeHandler.onConnectionLoss();

				}
			}
		}
	};
}
