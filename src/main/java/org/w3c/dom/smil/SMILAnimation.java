package org.w3c.dom.smil;

/**
     *  This interface represents the animation elements.
     */
public abstract interface  SMILAnimation
    extends org.w3c.dom.smil.ElementTargetAttributes, org.w3c.dom.smil.ElementTime, org.w3c.dom.smil.ElementTimeControl, org.w3c.dom.smil.SMILElement
{
	/**
	 * The constants reuse the values 0 and 1 across groups, so equal values do not mean equal
	 * meanings; the last group runs from 0 to 3.
	 */
	public static final short apJ = 0;

	public static final short apK = 1;

	public static final short apL = 0;

	public static final short apM = 1;

	public static final short apN = 0;

	public static final short apO = 1;

	public static final short apP = 2;

	public static final short apQ = 3;

	public abstract short HM();

	public abstract short HN();

	public abstract short HO();

	public abstract java.lang.String HP();

	public abstract org.w3c.dom.smil.TimeList HQ();

	public abstract java.lang.String HR();

	public abstract java.lang.String HS();

	/**
	 * Takes a TimeList, matching the type returned by HQ.
	 */
	public abstract void a( org.w3c.dom.smil.TimeList keyTimes )
			throws org.w3c.dom.DOMException;

	public abstract void bD( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void bE( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void bF( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void bh( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void c( short value )
			throws org.w3c.dom.DOMException;

	public abstract void d( short value )
			throws org.w3c.dom.DOMException;
	
	public abstract void e( short value )
			throws org.w3c.dom.DOMException;

	/**
    * This specifies the starting value of the animation.
	*/
	
	public abstract java.lang.String getFrom();

	/**
    * The <code>to</code> attribute specifies the ending value of the animation.
	*/
	
	public abstract java.lang.String getTo();

	/**
	 * Setting from may throw DOMException; there is no matching setter for to in this interface.
	 */
	public abstract void setFrom( java.lang.String setFrom )
			throws org.w3c.dom.DOMException;

	}
