package unnamed;

/**
 * Codec settings of a call: bitrate, band and bitrate type.
 */
public final class Settings2 {
    private final int bitrate;
    private final String band;
    private final String bitrateType;

    public Settings2(final int bitrate, final String band, final String bitrateType)
    {
        this.bitrate = bitrate;
        this.band = band;
        this.bitrateType = bitrateType;
    }

    /**
     * Settings of the AMR codec at the given bitrate.
     */
    public static Settings2 create(final int bitrate)
    {
        // Band and bitrate type are both "AMR".
        return new Settings2(bitrate, "AMR", "AMR");
    }

    public final int getBitrate()
    {
        return bitrate;
    }

    public final String getBand()
    {
        return band;
    }

    public final String getBitrateType()
    {
        return bitrateType;
    }

    @Override
    public final String toString()
    {
        // For example, create(12200) gives "AMR/AMR 12200".
        return band + "/" + bitrateType + " " + bitrate;
    }
}
