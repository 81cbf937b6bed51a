package org.w3c.dom.smil;

/**
     *  This interface represents an element that has the target attribute value. 
     */
public abstract interface  ElementTargetAttributes
{
	/**
	 * The short values returned here and taken by b are expected to match the constants Cc, Cd and
	 * Ce below.
	 */
	public abstract java.lang.String pH();

	public abstract short pI();

	public abstract void ah( java.lang.String name );

	public abstract void b( short type );

	/**
	 * Cc, Cd and Ce take the values 0, 1 and 2.
	 */
	public static final short Cc = 0;

	public static final short Cd = 1;

	public static final short Ce = 2;

	}
