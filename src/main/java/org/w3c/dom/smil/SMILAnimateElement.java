package org.w3c.dom.smil;

/**
     *  This interface represents the SMIL <code>animate</code> element.
     */
public interface SMILAnimateElement extends SMILAnimation
{
}
