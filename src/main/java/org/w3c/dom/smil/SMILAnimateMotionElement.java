package org.w3c.dom.smil;

/**
     *  This interface represents the <code>animateMotion</code> animation element. 
     */
public abstract interface  SMILAnimateMotionElement
    extends org.w3c.dom.smil.SMILAnimateElement
{
	/**
    * The <code>path</code> attribute specifies the motion path.
	*/
	
	public abstract java.lang.String getPath();

	/**
    * The path attribute.
	*/
	
	public abstract void setPath( java.lang.String path )
			throws org.w3c.dom.DOMException;

	/**
	 * The getter getOrigin is paired with the setter setOrigin.
	 */
	public abstract java.lang.String getOrigin();

	public abstract void setOrigin( java.lang.String value )
			throws org.w3c.dom.DOMException;

	}
