package org.w3c.dom.smil;

/**
     *  This interface represents an element with synchronization behavior.
     */
public abstract interface  ElementSyncBehavior
{
	/**
	 * Accessors for the synchronization behavior of an element and its default for descendants.
	 */
	public abstract java.lang.String getSyncBehavior();

	public abstract float getSyncTolerance();

	public abstract java.lang.String getDefaultSyncBehavior();

	public abstract float getDefaultSyncTolerance();

	public abstract boolean getSyncMaster();

	}
