package org.w3c.dom.smil;

/**
     *  The interface represents an element that can be manipulated for its timing 
     * behavior. 
     */
public abstract interface  ElementTimeManipulation
{
	public abstract float getAccelerate();

	/**
	 * Each setter here may throw DOMException when the implementation rejects the value.
	 */
	public abstract void setAccelerate( float value )
			throws org.w3c.dom.DOMException;

	public abstract boolean getAutoReverse();

	public abstract void setAutoReverse( boolean value )
			throws org.w3c.dom.DOMException;

	public abstract float getDecelerate();

	public abstract void setDecelerate( float value )
			throws org.w3c.dom.DOMException;

	/**
    * Returns the speed attribute for the element.
	*/
	
	public abstract float getSpeed();

	/**
    * Sets the speed attribute for the element.
	*/
	
	public abstract void setSpeed( float speed )
			throws org.w3c.dom.DOMException;

	}
