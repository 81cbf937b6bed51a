package org.w3c.dom.smil;

/**
     *  This interface represents an element with synchronization behavior.
     */
public abstract interface  ElementSyncBehavior
{
	/**
	 * Accessors named by letters; their meaning is defined only by implementations.
	 */
	public abstract java.lang.String XT();

	public abstract float XU();

	public abstract java.lang.String XV();

	public abstract float XW();

	public abstract boolean XX();

	}
