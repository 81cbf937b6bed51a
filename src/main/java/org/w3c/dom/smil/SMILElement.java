package org.w3c.dom.smil;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
     *  The <code>SMILElement</code> interface is the base for all SMIL element types.
     */
public interface SMILElement extends Element
{
	public String getId();

	/**
	 * Like other DOM setters, this may throw DOMException, for example on a read-only node.
	 */
	public void setId( String id )
			throws DOMException;
}
