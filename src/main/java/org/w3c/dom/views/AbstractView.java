package org.w3c.dom.views;

/**
 * Abstract views can be used to hold a pointer to one of several possible 
 * views that might be presented in the DOM Document.
 */
public abstract interface  AbstractView {
	
	/**
	 * getDocument and getDefaultView link AbstractView and DocumentView in both directions.
	 */
	public abstract DocumentView getDocument( );
}
