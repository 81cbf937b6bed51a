package org.w3c.dom.smil;

import org.w3c.dom.views.AbstractView;

/**
     *  The <code>TimeEvent</code> interface provides specific contextual 
     * information associated with Time events. 
     */
public abstract interface  TimeEvent
    extends org.w3c.dom.events.Event
{
	public abstract int OQ();

	public abstract AbstractView OP();

	/**
	 * The three arguments correspond to what OP and OQ return.
	 */
	public abstract void a( java.lang.String eventTypeArg, AbstractView viewArg, int detailArg );

	}
