package org.w3c.dom.smil;

import org.w3c.dom.views.AbstractView;

/**
     *  The <code>TimeEvent</code> interface provides specific contextual 
     * information associated with Time events. 
     */
public abstract interface  TimeEvent
    extends org.w3c.dom.events.Event
{
	public abstract int getDetail();

	public abstract AbstractView getView();

	/**
	 * The three arguments correspond to what getView and getDetail return.
	 */
	public abstract void initTimeEvent( java.lang.String eventTypeArg, AbstractView viewArg, int detailArg );

	}
