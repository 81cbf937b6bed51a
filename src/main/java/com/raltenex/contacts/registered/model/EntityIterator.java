/*
 * Declares a contract for stepping through ContentEntity results, closable and resettable.
 */
package com.raltenex.contacts.registered.model;

import unnamed.ContentEntity;

public interface EntityIterator {
    boolean hasNext();
    ContentEntity getEntity();
    void close();
    void reset();
}
