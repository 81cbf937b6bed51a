package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/** The phone-number rules the registration rests on: SMS formatting, call forms, contact E.164. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumbersTest {

    // --- PhoneNumberFormatter.format: the own number in the self-invite SMS ---

    @Test
    public void formatGroupsAnInternationalNumberByItsCountryCode() {
        assertEquals("+1 650-253-0000", PhoneNumberFormatter.format("+16502530000"));
        assertEquals("+49 30 123456", PhoneNumberFormatter.format("+4930123456"));
    }

    @Test
    public void formatTakesTheRegionOfANationalNumberFromTheLocale() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("030 123456", PhoneNumberFormatter.format("030123456"));
            // A locale without a country has no metadata: the input comes back unchanged.
            Locale.setDefault(Locale.ROOT);
            assertEquals("6502530000", PhoneNumberFormatter.format("6502530000"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void formatGivesUnknownOrShortInputUnchanged() {
        assertEquals("12", PhoneNumberFormatter.format("12"));
        assertEquals("", PhoneNumberFormatter.format(""));
        assertEquals("abc", PhoneNumberFormatter.format("abc"));
        assertEquals("+999123", PhoneNumberFormatter.format("+999123"));
        assertEquals("+80012345678", PhoneNumberFormatter.format("+80012345678"));
    }

    @Test
    public void theFormatterTakesTypedDigitsRemembersAPositionAndStartsAgainAfterClear() {
        PhoneNumberFormatter formatter = new PhoneNumberFormatter("DE");
        String shown = null;
        for (char c : "030123456".toCharArray()) {
            shown = c == '2' ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
        }
        assertEquals("030 123456", shown);
        assertEquals(6, formatter.getRememberedPosition());
        formatter.clear();
        assertEquals("0", formatter.inputDigit('0'));
    }

    // --- PhoneMetadataJsonBuilder and JsonWriter: the metadata tool's JavaScript ---

    @Test
    public void theMetadataToolRunsFromTheCommandLine() throws Exception {
        Path xml = Files.createTempFile("metadata", ".xml"), js = Files.createTempFile("metadata", ".js");
        Files.writeString(xml, "<phoneNumberMetadata><territories><territory id=\"DE\" countryCode=\"49\""
                + " internationalPrefix=\"00\"/></territories></phoneNumberMetadata>");
        PhoneMetadataJsonBuilder.main(new String[] {xml.toString(), js.toString()});
        assertTrue(Files.readString(js).contains("countryCodeToRegionCodeMap = {\n49:[\"DE\"]"));
    }

    @Test
    public void jsonStringsEscapeControlCharacters() {
        assertEquals("[\"a\\u000ab\\\"\"]\n", new JsonWriter().beginArray().appendString("a\nb\"").endArray().toString());
    }

    // --- PhoneNumberNormalizer: numbers of intercepted calls, read in the region of a context number ---

    @Test
    public void callFormsUseTheRegionOfTheContextNumber() throws Exception {
        assertEquals("+49301234567", PhoneNumberNormalizer.formatE164("030 1234567", "+4915112345678"));
        assertEquals("030 1234567", PhoneNumberNormalizer.formatNational("+49 30 1234567", "+4915112345678"));
        assertEquals("+16502530000", PhoneNumberNormalizer.formatE164("(650) 253-0000", "+12125550100"));
        // A number the library parses but rejects comes back unchanged.
        assertEquals("12", PhoneNumberNormalizer.formatE164("12", "+4915112345678"));
    }

    @Test
    public void normalizeKeepsDigitsAndALeadingPlus() {
        assertEquals("+155512", PhoneNumberNormalizer.normalize(" +1 (555) 12"));
        assertEquals("030123", PhoneNumberNormalizer.normalize("030-123"));
    }

    // --- PhoneNormalizer: contact numbers to E.164 with the user's own number as context ---

    @Test
    public void normalizeNumberUsesTheRegionOfTheOwnNumber() {
        AppSettings.getInstance().setString("auth.uid", "+4915112345678");
        assertEquals("+49301234567", PhoneNormalizer.normalizeNumber("030 1234567"));
        AppSettings.getInstance().setString("auth.uid", "+12125550100");
        assertEquals("+16502530000", PhoneNormalizer.normalizeNumber("650-253-0000"));
    }

    @Test
    public void normalizeNumberFallsBackToDigitsWhenTheOwnNumberIsUnusable() {
        AppSettings.getInstance().setString("auth.uid", "1");
        assertEquals("+4930123", PhoneNormalizer.normalizeNumber("+49 (30) 123"));
        assertEquals("030123", PhoneNormalizer.normalizeNumber("030 123"));
    }
}
