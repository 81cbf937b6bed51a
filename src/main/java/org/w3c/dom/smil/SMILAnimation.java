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
	public static final short ADDITIVE_REPLACE = 0;

	public static final short ADDITIVE_SUM = 1;

	public static final short ACCUMULATE_NONE = 0;

	public static final short ACCUMULATE_SUM = 1;

	public static final short CALCMODE_DISCRETE = 0;

	public static final short CALCMODE_LINEAR = 1;

	public static final short CALCMODE_PACED = 2;

	public static final short CALCMODE_SPLINE = 3;

	public abstract short getAdditive();

	public abstract short getAccumulate();

	public abstract short getCalcMode();

	public abstract java.lang.String getKeySplines();

	public abstract org.w3c.dom.smil.TimeList getKeyTimes();

	public abstract java.lang.String getValues();

	public abstract java.lang.String getBy();

	/**
	 * Takes a TimeList, matching the type returned by getKeyTimes.
	 */
	public abstract void setKeyTimes( org.w3c.dom.smil.TimeList keyTimes )
			throws org.w3c.dom.DOMException;

	public abstract void setKeySplines( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void setValues( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void setBy( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void setTo( java.lang.String value )
			throws org.w3c.dom.DOMException;

	public abstract void setAdditive( short value )
			throws org.w3c.dom.DOMException;

	public abstract void setAccumulate( short value )
			throws org.w3c.dom.DOMException;
	
	public abstract void setCalcMode( short value )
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
	 * Setting from may throw DOMException, as setting to does.
	 */
	public abstract void setFrom( java.lang.String from )
			throws org.w3c.dom.DOMException;

	}
