/*
 * Wraps an ItemList in a BaseMessage built with the value 1.
 */
package unnamed;

public final class SourceHolder extends BaseMessage {
	
    private ItemList source;

    public SourceHolder(final ItemList source) {
        super(1);
        this.source = source;
    }

    private ItemList getSource() {
        return source;
    }
    
}
