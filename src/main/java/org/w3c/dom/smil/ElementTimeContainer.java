package org.w3c.dom.smil;

import org.w3c.dom.NodeList;

/**
     *  This represents a time container: an element whose children are timed.
     */
public interface ElementTimeContainer extends ElementTime
{
	public NodeList getTimeChildren();

	/**
	 * The children active at the given instant; these come from getTimeChildren.
	 */
	public NodeList getActiveChildrenAt( float instant );
}
