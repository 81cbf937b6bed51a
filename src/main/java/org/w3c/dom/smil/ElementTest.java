package org.w3c.dom.smil;

/**
     *  The interface represents an element that has the systemTest attributes and 
     * has to be tested whether to be active or not. 
     */
public abstract interface  ElementTest
{
	public abstract boolean Tj();

	public abstract boolean Tl();

	/**
	 * Setters declare DOMException, so implementations may reject a value.
	 */
	public abstract void R( boolean check )
			throws org.w3c.dom.DOMException;

	public abstract void S( boolean check )
			throws org.w3c.dom.DOMException;

	public abstract int Ti();

	public abstract java.lang.String Tk();

	public abstract java.lang.String To();

	public abstract boolean Tm();

	public abstract boolean Tn();

	/**
	 * This member is package-private, unlike the public members around it.
	 */
	boolean Tp();

	public abstract void cK( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void cL( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void eT( int value )
			throws org.w3c.dom.DOMException;
}
