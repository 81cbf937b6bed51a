/*
 * Wraps a Vector of items and returns that same Vector, uncopied.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {

	private Vector items;

	public ItemList(final Vector items) {
		this.items = items;
	}

	public final Vector getItems() {
		return items;
	}

}
