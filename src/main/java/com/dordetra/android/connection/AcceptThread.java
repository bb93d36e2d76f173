package com.dordetra.android.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dordetra.DeviceIdentity;
import com.dordetra.sensor.ISensorHandler;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An AcceptThread listens for incoming connections from a sensor and creates a ConnectionThread
 * for each accepted connection.
 */
public final class AcceptThread extends Thread
{
	/** Socket allowing to track incoming connection requests. */
	private final BluetoothServerSocket serverSocket;

	/** Information associated with the device this thread listens to. */
	private DeviceIdentity connectionInfo;

	/** The set of all handlers waiting for incoming connections. */
	private Set<ISensorHandler> handlers;

	/** The application context. */
	private Context context;

	/** Indicator showing whether the thread has been stopped. */
	private boolean stopped;

	/**
	 * Creates an AcceptThread. The server socket to listen with is initialized with creation.
	 *
	 * @param connection
	 *            The connection information to listen with (also serving as base for the endpoint
	 *            name of the server socket).
	 */
	public AcceptThread(DeviceIdentity connection, Context context)
	{
		// The server socket is opened here, so the service record is listened on as soon as
		// register creates the thread, before start(). If opening fails, serverSocket stays null
		// and run ends at once.
		this.context = context;

		// store the connection information
		this.connectionInfo = connection;

		// not stopped yet; run leaves the flag as it is, so a cancel() before run still holds
		stopped = false;

		// initialize list of interested handlers
		this.handlers = new LinkedHashSet<ISensorHandler>();

		// use a temporary object that is later assigned to serverSocket, because serverSocket is
		// final
		BluetoothServerSocket tmp = null;

		try
		{
			// open a new RFCOMM server socket
			tmp = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(
					this.connectionInfo.getLabel(), this.connectionInfo.getUuid());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// store the server socket
		serverSocket = tmp;
	}

	/** {@inheritDoc} */
	@Override
	public final void run()
	{
		// if there had been an exception when getting a socket, stop the thread immediately
		if (serverSocket == null)
		{
			// With a null socket the loop is skipped and the close below does nothing.
			stopped = true;
		}

		// listen as long as the thread is running
		while (!isStopped())
		{
			BluetoothSocket socket = null;

			// accept() blocks until a sensor connects or cancel() closes the socket; after a close
			// it throws, and the loop then sees the stopped flag.
			try
			{
				// wait for an incoming connection
				socket = serverSocket.accept();
			}
			catch (IOException e)
			{
				// this might happen if the cancel() method closes the socket or another
				// reason
			}

			// if an incoming connection was accepted
			if (socket != null)
			{
				// create and start a connection thread
				ConnectionThread connectionThread = new ConnectionThread(socket, handlers, context);
				// Each accepted socket gets its own ConnectionThread, all sharing this thread's
				// live handler set.
				connectionThread.start();
			}

		}

		try
		{
			// closing the socket again
			if (serverSocket != null)
			{
				serverSocket.close();
			}
		}
		catch (IOException e)
		{
			// this exception can be safely ignored
		}
	}

	/**
	 * Stops the Accept Thread.
	 */
	public final synchronized void cancel()
	{
		// set the thread to stopped
		stopped = true;

		try
		{
			if (serverSocket != null)
			{
				// Closing the socket is what unblocks accept() in run; setting the flag alone
				// would leave the thread waiting.
				serverSocket.close();
			}
		}
		catch (IOException e)
		{
			// fail silently, won't block elsewhere
		}
	}

	/**
	 * Gets the stopped flag.
	 *
	 * @return <code>true</code> if the thread has been stopped, <code>false</code> otherwise
	 */
	private synchronized boolean isStopped()
	{
		// Synchronized with cancel so the loop sees the flag written from another thread.
		return stopped;
	}

	/**
	 * Gets the connection information.
	 *
	 * @return The connection information associated with the thread.
	 */
	public final DeviceIdentity getConnectionInfo()
	{
		return connectionInfo;
	}

	/**
	 * Gets the list of handlers (the handlers will get associated with the connection).
	 *
	 * @return The list of registered sensor handlers.
	 */
	public final Set<ISensorHandler> getHandlers()
	{
		// Returns the live set; register adds to it directly, and every ConnectionThread iterates
		// this same instance.
		return handlers;
	}
}
