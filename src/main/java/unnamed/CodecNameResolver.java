package unnamed;

/**
 * Gives the name of a protocol enum constant after its prefix, the inverse of EnumLookup:
 * ECodec_AMR gives "AMR".
 */
public final class CodecNameResolver {

    public static String resolve(Enum<?> value) {
        String name = value.name();
        // Cuts at the first underscore only; a name without one is returned whole.
        return name.substring(name.indexOf('_') + 1);
    }
}
