package org.w3c.dom.smil;

/**
     *  This interface represents the <code>set</code> animation element.
     */
public abstract interface  SMILSetElement
    extends org.w3c.dom.smil.ElementTargetAttributes, org.w3c.dom.smil.ElementTime, org.w3c.dom.smil.ElementTimeControl, org.w3c.dom.smil.SMILElement
{
	/**
	 * Takes the to value paired with getTo; unlike other setters here it declares no exception.
	 */
	public abstract void setTo( String to );
	/**
    * The <code>to</code> attribute specifies the target value.
	*/
	
	public abstract java.lang.String getTo();
	}
