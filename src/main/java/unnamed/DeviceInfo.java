package unnamed;

import android.os.Build;

/**
 * Provides some mechanism for detecting specific devices.
 */
public final class DeviceInfo
{
    /** Returns the SDK version number, or 0 if it is not a number.
     *
     * @return the SDK version number
     */
    public static int getVersion()
    {
        int version = 0;

        try
        {
            // SDK is the API level as a string. A non-numeric value gives 0, which compares below
            // every real level.
            version = Integer.parseInt(Build.VERSION.SDK);
        }
        catch (NumberFormatException e)
        {
            // Don't touch the version if it's not a number
        }

        return version;
    }

    public static boolean isMotorola()
    {
        // Upper-casing makes the brand prefix match case-insensitive, e.g. "Motorola" matches.
        return Build.BRAND.toUpperCase().startsWith("MOTO");
    }

    public static boolean isSamsung()
    {
        return Build.BRAND.toUpperCase().startsWith("SAMSUNG");
    }

    public static boolean isNexusS()
    {
        return Build.BRAND.toUpperCase().startsWith("GOOGLE")
                && Build.MODEL.toUpperCase().startsWith("NEXUS S");
    }
}
