/*
 * Formats a number as E.164, passing the auth.uid setting to the formatter, and falls back to
 * plain normalization when libphonenumber cannot parse the input.
 */
package unnamed;

import com.google.i18n.phonenumbers.NumberParseException;

public final class PhoneNormalizer {

  public static String normalizeNumber(String input) {
    String result;
    try {
      result = PhoneNumberNormalizer.formatE164(input, AppSettings.getInstance().getString("auth.uid"));
    } catch (NumberParseException e) {
      result = PhoneNumberNormalizer.normalize(input);
    }
    return result;
  }
}
