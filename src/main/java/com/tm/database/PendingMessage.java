package com.tm.database;

/**
 * Structure holding a message from db
 */
final class PendingMessage
{
	/**
	 * Rowid in database
	 */
	int rowId;
	/**
	 * Data string
	 */
	String data;
	/**
	 * Type of message
	 */
	int type;
	/**
	 * Message meta data, the low byte counts the attempts
	 */
	int attempts;
	/**
	 * Timestamp of entry
	 */
	long timestamp;
	/**
	 * Selects the servers to send to
	 */
	int flags;
	/**
	 * Mode of the message
	 */
	int mode;

	/**
	 * The task that created this structure, fixed at construction.
	 */
	final StoreMessageTask owner;

	PendingMessage(final StoreMessageTask owner)
	{
		this.owner = owner;
	}
}
