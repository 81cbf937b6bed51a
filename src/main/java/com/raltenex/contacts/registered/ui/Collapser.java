package com.raltenex.contacts.registered.ui;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Merges the duplicate items of a list: each item takes in every later item it should collapse
 * with, and the items taken in leave the list.
 */
public final class Collapser {

    public interface Collapsible {
        boolean collapseWith(Object other);

        boolean shouldCollapseWith(Object other);
    }

    private Collapser() {
    }

    public static <T extends Collapsible> void collapseList(ArrayList<T> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            T kept = list.get(i);
            // A null kept item was already taken in by an earlier one and is skipped.
            for (int j = i + 1; kept != null && j < size; j++) {
                T other = list.get(j);
                // Each pair is compared once: ten items take up to 45 checks.
                if (other != null && kept.shouldCollapseWith(other)) {
                    kept.collapseWith(other);
                    // Set to null, not removed, so the indices and size stay fixed while both
                    // loops run.
                    list.set(j, null);
                }
            }
        }
        // The taken-in items are removed in one pass at the end through the iterator.
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == null) {
                it.remove();
            }
        }
    }
}
