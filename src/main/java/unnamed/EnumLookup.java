package unnamed;

/**
 * Finds a protocol enum constant by the name after its prefix, the inverse of CodecNameResolver:
 * find(ECodec.class, "AMR") is ECodec_AMR. An unknown name throws IllegalArgumentException.
 */
public final class EnumLookup {

    public static <E extends Enum<E>> E find(Class<E> type, String name) {
        // The constant's name is the class's simple name, an underscore, then the name.
        return Enum.valueOf(type, type.getSimpleName() + "_" + name);
    }
}
