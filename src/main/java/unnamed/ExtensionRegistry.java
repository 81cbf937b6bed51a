/*
 * Looks up generated protobuf extensions by containing message and field number. Keys match the
 * containing type by identity, so findByNumber must be given the same default instance that the
 * extension reports. EMPTY is one shared registry over an empty map. The copy constructor shares
 * rather than copies: from EMPTY it gets an empty map, and otherwise it gets a read-only view of
 * the source's map.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtensionRegistry {
    private static final ExtensionRegistry EMPTY = new ExtensionRegistry(true);

    private final Map extensions;

    private static ExtensionRegistry newMutable() {
        return new ExtensionRegistry();
    }

    public static ExtensionRegistry getEmpty() {
        return EMPTY;
    }

    public ExtensionRegistry copy() {
        return new ExtensionRegistry(this);
    }

    public final <ContainingType extends MessageLite> GeneratedMessageLite.GeneratedExtension<ContainingType, ?> findByNumber(
            ContainingType containingType, int fieldNumber) {

        // Returns null when no extension is stored under that pair.
        return (GeneratedMessageLite.GeneratedExtension<ContainingType, ?>) this.extensions.get(new ExtensionKey(containingType, fieldNumber));
    }

    private void addExtension(GeneratedMessageLite.GeneratedExtension<?, ?> extension) {

        this.extensions.put(new ExtensionKey(extension.getContainingTypeDefaultInstance(), extension.getNumber()), extension);
    }

    ExtensionRegistry() {
        this.extensions = new HashMap();
    }

    ExtensionRegistry(ExtensionRegistry other) {

        if (other == EMPTY) {
            this.extensions = Collections.emptyMap();
        } else {
            this.extensions = Collections.unmodifiableMap(other.extensions);
        }
    }

    private ExtensionRegistry(boolean x) {
        this.extensions = Collections.emptyMap();
    }

    private static final class ExtensionKey {
        private final int number;
        private final Object containingType;

        ExtensionKey(Object containingType, int number) {
            this.containingType = containingType;
            this.number = number;
        }

        public final int hashCode() {
            // Matches the identity test in equals. For example, identity hash 2 and field 5 give 2
            // * 65535 + 5 = 131075, and int overflow simply wraps.
            return System.identityHashCode(this.containingType) * 65535 + this.number;
        }

        public final boolean equals(Object obj) {
            if (!(obj instanceof ExtensionKey)) {
                return false;
            }
            ExtensionKey other = (ExtensionKey) obj;
            return (this.containingType == other.containingType) && (this.number == other.number);
        }
    }
}
