package org.w3c.dom.smil;

/**
     *  This interface represents an element that has the target attribute value. 
     */
public abstract interface  ElementTargetAttributes
{
	/**
	 * The short values returned here and taken by setAttributeType are expected to match the constants
	 * ATTRIBUTE_TYPE_AUTO, ATTRIBUTE_TYPE_CSS and ATTRIBUTE_TYPE_XML below.
	 */
	public abstract java.lang.String getAttributeName();

	public abstract short getAttributeType();

	public abstract void setAttributeName( java.lang.String name );

	public abstract void setAttributeType( short type );

	/**
	 * ATTRIBUTE_TYPE_AUTO, ATTRIBUTE_TYPE_CSS and ATTRIBUTE_TYPE_XML take the values 0, 1 and 2.
	 */
	public static final short ATTRIBUTE_TYPE_AUTO = 0;

	public static final short ATTRIBUTE_TYPE_CSS = 1;

	public static final short ATTRIBUTE_TYPE_XML = 2;

	}
