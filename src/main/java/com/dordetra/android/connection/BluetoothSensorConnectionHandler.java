package com.dordetra.android.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dordetra.Callback;
import com.dordetra.DeviceIdentity;
import com.dordetra.sensor.ISensorHandler;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A BluetoothSensorConnectionHandler listens for Bluetooth connection requests from configured
 * sensors and instantiates receiver threads upon these events. An AcceptThread is created for
 * each DeviceIdentity provided by the ISensorHandlers registered with the
 * BluetoothSensorConnectionHandler.
 */
public class BluetoothSensorConnectionHandler
{
	/** The Set of ISensorHandlers registered with the handler. */
	private Set<ISensorHandler> sensorHandlers;

	/** All created AcceptThreads (associated with a single DeviceIdentity). */
	private List<AcceptThread> acceptThreads = new ArrayList<AcceptThread>();

	/** The application context. */
	private Context context;

	/**
	 * Creates a new connection handler.
	 *
	 * @param context
	 *            The application context.
	 */
	public BluetoothSensorConnectionHandler(Context context)
	{
		super();
		this.context = context;
	}

	/**
	 * Sets the sensor handlers used for Bluetooth connections.
	 *
	 * @param handlers
	 *            The Set of ISensorHandlers this handler uses to listen to connections.
	 */
	public void setSensorHandlerSet(Set<ISensorHandler> handlers)
	{
		// The set is read by startAll, which re-registers every handler each time Bluetooth turns
		// on, so it must be set before start().
		this.sensorHandlers = handlers;
	}

	/**
	 * Registers a sensor handler with the connection handler. This creates new AcceptThreads for
	 * each DeviceIdentities. If the DeviceIdentity is already registered, the AcceptThread just
	 * adds the handler to its internal handler list.
	 *
	 * @param handler
	 *            The ISensorHandler to register.
	 */
	public void register(ISensorHandler handler)
	{
		if (handler == null)
		{
			return;
		}

		// Stays true unless at least one entry is a DeviceIdentity; other Callback types in the
		// list are skipped.
		boolean invalidInfo = true;

		for (Callback info : handler.getConnectionInformationList())
		{
			if (info instanceof DeviceIdentity)
			{
				// get device information
				DeviceIdentity connectionInfo = (DeviceIdentity) info;

				// store accept thread
				AcceptThread containedThread = null;

				// check whether we already have a DeviceIdentity which
				// the ISensorHandler can connect to
				for (AcceptThread thread : acceptThreads)
				{
					// Threads are shared by DeviceIdentity equality, so handlers with equal
					// identities listen on one server socket.
					if (thread.getConnectionInfo().equals(connectionInfo))
					{
						containedThread = thread;
						break;
					}
				}

				// create new AcceptThread if necessary
				if (containedThread == null)
				{
					// The thread is only created here; startAll starts it.
					containedThread = new AcceptThread(connectionInfo, context);
					acceptThreads.add(containedThread);
				}

				// add handler to internal handler list
				containedThread.getHandlers().add(handler);
				invalidInfo = false;
			}
		}

		// throw exceptions if the handler doesn't provide connection information
		if (invalidInfo)
		{
			// startAll catches this, so a handler without a Bluetooth identity is skipped there
			// instead of aborting the start.
			throw new InvalidParameterException(
					"The SensorHandler doesn't provide information for setting up a bluetooth connection.");
		}
	}

	/**
	 * Listens for Bluetooth state changes.
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver()
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				return;
			}

			// The -1 default matches neither branch, and the turning-on and turning-off states are
			// ignored.
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

			if (state == BluetoothAdapter.STATE_ON)
			{
				startAll();
			}

			if (state == BluetoothAdapter.STATE_OFF)
			{
				stopAll();
			}
		}
	};

	/**
	 * Starts the BluetoothSensorConnectionHandler.
	 */
	public void start()
	{
		// register state change receiver
		IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(stateReceiver, stateFilter);

		// start threads if Bluetooth is enabled
		if (BluetoothAdapter.getDefaultAdapter().isEnabled())
		{
			startAll();
		}
	}

	/**
	 * Starts all accept threads.
	 */
	private void startAll()
	{
		// register all handlers
		for (ISensorHandler handler : sensorHandlers)
		{
			// stopAll empties the thread list, so registering again rebuilds the threads from the
			// handler set.
			try
			{
				register(handler);
			}
			catch (InvalidParameterException e)
			{
				// go ahead
			}
		}

		// start all threads
		for (AcceptThread thread : acceptThreads)
		{
			// A Thread can be started only once, so threads already running from an earlier
			// startAll are skipped.
			if (!thread.isAlive())
			{
				thread.start();
			}
		}
	}

	/**
	 * Stops the BluetoothSensorConnectionHandler.
	 */
	public void stop()
	{
		// stop all threads
		stopAll();

		// unregister state receiver
		try
		{
			context.unregisterReceiver(stateReceiver);
		}
		catch (Exception e)
		{
			// Exception thrown when receiver not registered, go ahead
		}
	}

	/**
	 * Stops all accept threads.
	 */
	private void stopAll()
	{
		for (AcceptThread thread : acceptThreads)
		{
			thread.cancel();
		}

		// Cancelled threads cannot be restarted, so they are dropped and the next startAll creates
		// fresh ones through register.
		acceptThreads.clear();
	}

}
