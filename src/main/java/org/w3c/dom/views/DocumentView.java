package org.w3c.dom.views;

/**
 * This interface contains a reference to a view on a Document.
 */
  public abstract interface  DocumentView {
    public AbstractView       getDefaultView();
 
  }
