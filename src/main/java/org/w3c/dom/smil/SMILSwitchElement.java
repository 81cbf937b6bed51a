package org.w3c.dom.smil;

import org.w3c.dom.Element;

/**
     *  This interface represents the <code>switch</code> element.
     */
public abstract interface  SMILSwitchElement
    extends org.w3c.dom.smil.SMILElement
{
	/**
	 * Returns a single Element.
	 */
	public abstract Element getSelectedElement();
	}
