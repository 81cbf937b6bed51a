/*
 * Formats and normalizes phone numbers with libphonenumber. The formatting methods parse a number
 * in the region of a second, context number, and return the input unchanged when the parsed number
 * is not valid.
 */
package unnamed;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberNormalizer
{
    private static final String PLUS_SIGN = "+";
    private static final String IDD_PREFIX = "00";

    public static String formatNational(final String nationalNumber, final String contextNumber)
            throws NumberParseException
    {
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // The context number is parsed with no default region, so it must carry a leading plus and
        // country code, or parse throws NumberParseException.
        final Phonenumber.PhoneNumber number = phoneNumberUtil.parse(nationalNumber, phoneNumberUtil.getRegionCodeForNumber(phoneNumberUtil.parse(contextNumber, null)));
        return !phoneNumberUtil.isValidNumber(number)? nationalNumber : phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    public static String formatE164(final String nationalNumber, final String contextNumber)
            throws NumberParseException
    {
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // extractRegion returns null for an invalid context number, and then only a number written
        // with a leading plus can be parsed.
        final Phonenumber.PhoneNumber number = phoneNumberUtil.parse(nationalNumber, extractRegion(contextNumber));
        return !phoneNumberUtil.isValidNumber(number)? nationalNumber : phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private static String extractRegion(final String phoneNumber) throws NumberParseException
    {
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        final Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber, null);
        // The region comes only from a valid number; otherwise null is returned so the caller's
        // parse has no default region.
        return !phoneNumberUtil.isValidNumber(number)? null : phoneNumberUtil.getRegionCodeForNumber(number);
    }

    private static String normalizeIddPrefix(final String number)
    {
        return replacePrefix(number, IDD_PREFIX, PLUS_SIGN);
    }

    private static String replacePrefix(final String str, final String prefix, final String replacement)
    {
        return str.startsWith(prefix)? replacement + StringUtils.stripPrefix(prefix, str) : str;
    }

    private static boolean hasIddPrefix(final String phoneNumber)
    {
        return phoneNumber.startsWith(IDD_PREFIX);
    }

    public static boolean hasPlusPrefix(final String phoneNumber)
    {
        return phoneNumber.startsWith(PLUS_SIGN);
    }

    public static String normalize(final String phoneNumber)
    {
        final String result = StringUtils.digitsOnly(phoneNumber);

        // The plus sign is checked on the trimmed original input, because the digit-only result
        // can no longer carry it.
        return hasPlusPrefix(phoneNumber.trim())? PLUS_SIGN + result : result;
    }
}
