package org.w3c.dom.smil;

/**
     *  The interface represents an element that has the systemTest attributes and 
     * has to be tested whether to be active or not. 
     */
public abstract interface  ElementTest
{
	public abstract boolean getSystemCaptions();

	public abstract boolean getSystemRequired();

	/**
	 * Setters declare DOMException, so implementations may reject a value.
	 */
	public abstract void setSystemCaptions( boolean check )
			throws org.w3c.dom.DOMException;

	public abstract void setSystemAudioDesc( boolean check )
			throws org.w3c.dom.DOMException;

	public abstract int getSystemBitrate();

	public abstract java.lang.String getSystemLanguage();

	public abstract java.lang.String getSystemOverdubOrSubtitle();

	public abstract boolean getSystemScreenSize();

	public abstract boolean getSystemScreenDepth();

	/**
	 * This member is package-private, unlike the public members around it.
	 */
	boolean getSystemAudioDesc();

	public abstract void setSystemLanguage( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void setSystemOverdubOrSubtitle( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void setSystemBitrate( int value )
			throws org.w3c.dom.DOMException;
}
