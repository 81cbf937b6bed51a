package org.w3c.dom.smil;

import org.w3c.dom.NodeList;

/**
     *  This interface represents an exclusive time container element.
     */
public abstract interface  ElementExclusiveTimeContainer
    extends org.w3c.dom.smil.ElementTimeContainer
{
	/**
    * This specifies what event ends an exclusive element.
	*/
	
	public abstract java.lang.String getEndSync();

	/**
    * This specifies what event ends an exclusive element.
	*/
	
	public abstract void setEndSync( java.lang.String endSync )
			throws org.w3c.dom.DOMException;

	/**
	 * Returns a NodeList; its contents are defined by the implementation.
	 */
	public abstract NodeList getPausedElements();

	}
