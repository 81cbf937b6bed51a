package org.w3c.dom.smil;

/**
     *  The <code>TimeList</code> interface provides the abstraction of an ordered collection of
     * times.
     */
public interface TimeList
{
	/**
	 * Valid indexes run from 0 to getLength() - 1.
	 */
	public Time item( int index );

	public int getLength();
}
