package org.w3c.dom.smil;

import org.w3c.dom.DOMException;

/**
     *  This interface defines the set of timing attributes that are common to all timed elements.
     */
public interface ElementTime
{
	public TimeList getBegin();

	/**
	 * Like other DOM setters, this may throw DOMException, for example on a read-only node.
	 */
	public void setBegin( TimeList begin )
			throws DOMException;

	public TimeList getEnd();

	public void setEnd( TimeList end )
			throws DOMException;

	public float getDur();

	public void setDur( float dur )
			throws DOMException;
}
