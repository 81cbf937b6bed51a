package org.w3c.dom.smil;

/**
     *  The <code>Time</code> interface is a datatype that represents times within the timegraph.
     */
public interface Time
{
	public boolean getResolved();

	/**
	 * Meaningful only when getResolved returns true.
	 */
	public double getResolvedOffset();
}
