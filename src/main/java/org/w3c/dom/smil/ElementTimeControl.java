package org.w3c.dom.smil;

/**
     *  The interface represents an element that has to be controlled for its 
     * timing behavior. 
     */
public abstract interface  ElementTimeControl
{
	/**
    * Starts the element.
	*/
	
	public abstract boolean beginElement()
			throws org.w3c.dom.DOMException;

	/**
	 * This variant takes a float offset and returns a boolean, like beginElement.
	 */
	public abstract boolean beginElementAt( float offset )
			throws org.w3c.dom.DOMException;

	/**
    * Stops the element.
	*/
	
	public abstract boolean endElement()
			throws org.w3c.dom.DOMException;

	/**
	 * This variant takes a float offset and returns a boolean, like endElement.
	 */
	public abstract boolean endElementAt( float offset )
			throws org.w3c.dom.DOMException;

	}
