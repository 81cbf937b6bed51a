/*
 * Holds a major, minor and patch number that are set once in the constructor and only read
 * afterwards through getters.
 */
package unnamed;

/**
 * A major.minor.patch version number.
 */
public final class Version
{
    private int major;
    private int minor;
    private int patch;

    public Version(int major, int minor, int patch)
    {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public final int getMajor()
    {
        return this.major;
    }

    public final int getMinor()
    {
        return this.minor;
    }

    public final int getPatch()
    {
        return this.patch;
    }
}
