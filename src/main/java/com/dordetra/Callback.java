package com.dordetra;

/**
 * Something that takes part in a sensor connection: the connection that a handler tells when its
 * transfer is done, or the connection information that a handler keeps.
 */
public interface Callback
{
	/**
	 * Called when the transfer of the active handler is complete.
	 */
	void onComplete();
}
