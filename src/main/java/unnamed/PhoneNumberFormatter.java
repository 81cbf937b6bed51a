package unnamed;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonemetadata.NumberFormat;
import com.google.i18n.phonenumbers.Phonemetadata.PhoneMetadata;
import com.google.i18n.phonenumbers.metadata.DefaultMetadataDependenciesProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats a phone number as it is typed, keeping the raw input, the normalized characters and the
 * national number apart. Once a character cannot be formatted, every later call returns the raw
 * input until clear() runs.
 */
public final class PhoneNumberFormatter {
	
	private static final int MIN_LEADING_DIGITS_LENGTH = 3;
	/** A '+', a fullwidth plus or any decimal digit: the characters a number may start with. */
	private static final Pattern VALID_START_CHAR_PATTERN = Pattern.compile("[+\uFF0B\\p{Nd}]");
	/**
	 * Matches a digit followed by two characters that are neither ',' nor '}'. Digits directly
	 * before ',' or '}', such as quantifier bounds in {3} or {2,3}, are left as they are.
	 */
	private static final Pattern digitLookaheadPattern = Pattern.compile("\\d(?=[^,}][^,}])");
	private PhoneMetadata currentMetadata;
	private Pattern nationalPrefixPattern;
	private Pattern plusOrCountryCodePattern;
	private String regionCode;
	/** The final output in this case. */
	private String formattedNumber = "";
	private StringBuffer formattingTemplate = new StringBuffer();
	private String lastMatchedPattern = "";
	private StringBuffer inputBuffer = new StringBuffer();
	private StringBuffer normalizedInput = new StringBuffer();
	private boolean ableToFormat = true;
	private boolean expectingCountryCode = false;
	private boolean countryCodeFound = false;
	private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	/**
	 * These patterns start out like this: [[1-9]](?:... \\d$1\\[0-9]
	 */
	private final Pattern bracketedPattern = Pattern
			.compile("\\[([^\\[\\]])*\\]");
	/**
	 * Used to replace the digits in the formatting template later on.
	 */
	private String placeHolder = "\u2008"; 
	/**
	 * Pattern to find and replace placeHolder symbol.
	 */
	private Pattern placeHolderPattern = Pattern.compile(placeHolder);
	private int lastMatchPosition = 0;
	private int savedPosition = 0;
	private int normalizedPosition = 0;
	private StringBuffer prefixBeforeNationalNumber = new StringBuffer();
	private StringBuffer nationalNumber = new StringBuffer();
	
	private List<NumberFormat> possibleFormats = new ArrayList<NumberFormat>();
	private RegexCache regexCache = new RegexCache(64);
	private PhoneMetadata previousMetadata;
	
	public PhoneNumberFormatter(String regionCode) {
		this.regionCode = regionCode;
		updateMetadata(this.regionCode);
		previousMetadata = currentMetadata;
	}
	/**
	 * Formats a whole number as if it were typed. The region comes from the country calling code
	 * of a number starting with '+', else from the default locale. A region without metadata gives
	 * the input unchanged.
	 */
	public static String format(String number) {
		String region = Locale.getDefault().getCountry();
		if (number == null) {
			return null;
		}
		if (number.startsWith("+")) {
			int countryCode = extractCountryCode(new StringBuffer(StringUtils.digitsOnly(number)), new StringBuffer());
			region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
		}
		if (getMetadata(region) == null) {
			return number;
		}
		PhoneNumberFormatter formatter = new PhoneNumberFormatter(region);
		String result = number;
		for (char c : number.toCharArray()) {
			result = formatter.inputDigit(c);
		}
		return result;
	}
	/**
	 * Metadata of a region, or null for an unknown ("ZZ"), empty or non-geographic ("001") region.
	 */
	private static PhoneMetadata getMetadata(String regionCode) {
		try {
			return DefaultMetadataDependenciesProvider.getInstance().getPhoneNumberMetadataSource()
					.getMetadataForRegion(regionCode);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	/**
	 * Appends the next character and returns the formatted result.
	 * 
	 * @param nextChar
	 */
	public String inputDigit(char nextChar) {
		formattedNumber = processDigit(nextChar, false);
		return formattedNumber;
	}
	/**
	 * @param nextChar
	 * @param rememberPosition
	 */
	private String processDigit(char nextChar, boolean rememberPosition) {
		inputBuffer.append(nextChar);
		if (rememberPosition) {
			savedPosition = inputBuffer.length();
		}
		char normalizedDigit;
		// A character this pattern rejects turns formatting off for the rest of the input.
		if (!VALID_START_CHAR_PATTERN.matcher(Character.toString(nextChar)).matches()) {
			ableToFormat = false;
		}
		if (!ableToFormat) {
			return inputBuffer.toString();
		}
		normalizedDigit = normalizeDigit(nextChar, rememberPosition);
		// Under three normalized characters, the raw input is returned. The cases fall through: 3
		// with an international prefix goes on to 4/5, and 4/5 without a country code goes on to 6
		// and default.
		switch (normalizedInput.length()) {
			case 0:
			case 1:
			case 2:
				return inputBuffer.toString();
			case 3:
				if (extractInternationalPrefix()) {
					countryCodeFound = true;
				} else {
					extractNationalPrefix();
					return formatAccumulatedNumber();
				}
				// Case 4 or 5 would follow
			case 4:
			case 5:
				if (countryCodeFound) {
					// If there is a known country code found before.
					if (extractCountryCode()) {
						countryCodeFound = false;
					}
					return prefixBeforeNationalNumber
							+ nationalNumber.toString();
				}
				// Proceed to case 6.
			case 6:
				// By six normalized characters, an international prefix with no recognizable
				// country code ends formatting.
				if (countryCodeFound && !extractCountryCode()) {
					ableToFormat = false;
					return inputBuffer.toString();
				}
			default:
				if (possibleFormats.size() > 0) {
					// The digit goes into the current template before a whole-number match is
					// tried, so formattedNumber has a fallback.
					formattedNumber = replacePlaceHolder(normalizedDigit);
					String temp = getFormattedNumberIfMatched();
					if (temp.length() > 0) {
						formattedNumber = temp;
					} else {
						// No format matches the whole number yet, so narrow the formats and pick a template.
						removeInvalidFormats(nationalNumber.toString());
						if (chooseFormattingPattern()) {
							formattedNumber = inputNationalDigits();
						} else if (ableToFormat) {
							formattedNumber = prefixBeforeNationalNumber
									+ formattedNumber;
						}
					}
				} else {
					formattedNumber = formatAccumulatedNumber();
				}
		}

		return formattedNumber;
	}
	/**
	 * Attempts to generate a format template for provided number.
	 * 
	 * @param numberFormat
	 */
	
	private boolean tryFormatTemplate(NumberFormat numberFormat) {
		String numberFormatString = numberFormat.getFormat();
		String pattern = numberFormat.getPattern();
		// A pattern with alternation cannot yield a single template, so it is skipped.
		if (pattern.indexOf('|') != -1) {
			return false;
		}
		Matcher m = bracketedPattern.matcher(pattern);
		// Character classes become \d so the pattern can match a run of 9s, e.g. "[2-9]\\d{2}"
		// becomes "\\d\\d{2}".
		pattern = m.replaceAll("\\\\d");
		pattern = digitLookaheadPattern.matcher(pattern).replaceAll("\\\\d");
		formattingTemplate.setLength(0);
		formattingTemplate.append(getFormattingTemplate(pattern,
				numberFormatString));
		return true;
	}
	/**
	 * @param regionCode
	 */
	private void updateMetadata(String regionCode) {
		currentMetadata = getMetadata(regionCode);
		nationalPrefixPattern = regexCache
				.getPattern(currentMetadata.getNationalPrefixForParsing());
		// For example: regular expression like this: "\\+|" + "011"
		plusOrCountryCodePattern = regexCache.getPattern("\\+|"
				+ currentMetadata.getInternationalPrefix());
	}
	/**
	 * @param nationalNumber
	 */
	private void addFormatsForNumber(String nationalNumber) {
		List<NumberFormat> formatList;
		// International formats are used only after a prefix was seen and the region defines some.
		if (expectingCountryCode && (currentMetadata.getIntlNumberFormatCount() > 0)) {
			formatList = currentMetadata.getIntlNumberFormatList();
		} else {
			formatList = currentMetadata.getNumberFormatList();
		}
		possibleFormats.addAll(formatList);
		removeInvalidFormats(nationalNumber);
	}

	/**
	 * @param nationalNumber
	 */
	private void removeInvalidFormats(String nationalNumber) {
		// Selects which leading-digits pattern to check. Three digits use index 0 and five digits
		// use index 2. Formats with no pattern at that index are kept.
		int leadingDigitsPatternIndex = nationalNumber.length() - MIN_LEADING_DIGITS_LENGTH;
		Iterator<NumberFormat> it = possibleFormats.iterator();
		while (it.hasNext()) {
			NumberFormat possibleFormat = it.next();
			if (possibleFormat.getLeadingDigitsPatternCount() <= leadingDigitsPatternIndex) {
				continue;
			}
			String leadingDigitsPattern = possibleFormat
					.getLeadingDigitsPattern(leadingDigitsPatternIndex);
			if (!regexCache.getPattern(leadingDigitsPattern).matcher(nationalNumber).lookingAt()) {
				it.remove();
			}
		}
	}

	/**
	 * Appends digit to normalizedInput.
	 *  CASE: if char is a '+', starts the country code.
	 * @param digit from input buffer
	 */
	private char normalizeDigit(char digit, boolean rememberPosition) {
		// A '+' goes into normalizedInput only, never into nationalNumber.
		if (digit == '+') {
			normalizedInput.append(digit);
		}
		// Only decimal digits count as digits, mapped to ASCII. Anything else is returned unchanged
		// and appended nowhere.
		if (Character.isDigit(digit)) {
			digit = (char) ('0' + Character.digit(digit, 10));
			normalizedInput.append(digit);
			nationalNumber.append(digit);
		}
		if (rememberPosition) {
			normalizedPosition = normalizedInput.length();
		}
		return digit;
	}

	/**
	 * Appends the next character, remembering its position.
	 * 
	 * @param nextchar
	 */
	
	public String inputDigitAndRememberPosition(char nextchar) {
		formattedNumber = processDigit(nextchar, true);
		return formattedNumber;
	}
	/**
	 * @param digit
	 */
	private String replacePlaceHolder(char digit) {
		Matcher matcher = placeHolderPattern.matcher(formattingTemplate);
		// The search starts at the last filled slot, so digits fill placeholders left to right.
		// Placeholder and digit are one char each, so temp has the template's length and
		// overwrites all of it.
		if (matcher.find(lastMatchPosition)) {
			// replace the first instance pattern
			String temp = matcher.replaceFirst(Character
					.toString(digit));
			formattingTemplate.replace(0, temp.length(),temp);
			lastMatchPosition = matcher.start();
			return formattingTemplate.substring(0, lastMatchPosition + 1);
		} else { 
			// It tried to place digits in all placeHolders but failed
			ableToFormat = false;
			return inputBuffer.toString();
		}
	}

	public void clear() {
		formattedNumber = "";
		inputBuffer.setLength(0);
		normalizedInput.setLength(0);
		formattingTemplate.setLength(0);
		lastMatchPosition = 0;
		lastMatchedPattern = "";
		prefixBeforeNationalNumber.setLength(0);
		nationalNumber.setLength(0);
		ableToFormat = true;
		normalizedPosition = 0;
		savedPosition = 0;
		expectingCountryCode = false;
		countryCodeFound = false;
		possibleFormats.clear();
		// Restores the construction region's metadata if a country code switched it during the
		// last input.
		if(!currentMetadata.equals(previousMetadata)) {
			updateMetadata(regionCode);
		}
	}

	/**
	 * @param numberPattern
	 * @param numberFormat
	 */
	private String getFormattingTemplate(String numberPattern,
			String numberFormat) {
		// Matches the pattern against a string of '9' digits.
		Matcher m = regexCache.getPattern(numberPattern).matcher(
				"999999999999999");
		m.find();
		String aPhoneNumber = m.group();
		String template = aPhoneNumber.replaceAll(numberPattern, numberFormat);
		// Replace 9 with placeHolder
		template = template.replaceAll("9",	placeHolder);
		return template;
	}

	/**
	 * Choose from the applicable pattern template.
	 */
	private boolean chooseFormattingPattern() {
		for (NumberFormat numberFormat : possibleFormats) {
			String pattern = numberFormat.getPattern();
			// Reaching the template already in use stops the search and keeps that template.
			if (lastMatchedPattern.equals(pattern)) {
				return false;
			}
			if (tryFormatTemplate(numberFormat)) {
				lastMatchedPattern = pattern;
				// Digits go into the new template from its start.
				lastMatchPosition = 0;
				return true;
			}
		}
		// No format produced a template, so formatting stops.
		ableToFormat = false;
		return false;
	}

	private String getFormattedNumberIfMatched() {
		for (NumberFormat numberFormat : possibleFormats) {
			Matcher matcher = regexCache.getPattern(numberFormat.getPattern()).matcher(nationalNumber);
			if (matcher.matches()) {
				String temp = numberFormat.getFormat();
				temp = matcher.replaceAll(temp);
				return prefixBeforeNationalNumber + temp;
			}
		}
		// An empty result means no format matches the whole national number yet.
		return "";
	}

	/**
	 * Maps the remembered normalized position to an index in formattedNumber, skipping formatting
	 * characters. Example: "650253" at position 4 against "650 253" gives 5. With formatting off,
	 * the raw-input position is returned.
	 */
	public int getRememberedPosition() {
		int currentIndex = 0, numberSum = 0;
		if (!ableToFormat) {
			return savedPosition;
		}
		String temp = formattedNumber;
		while ((currentIndex < normalizedPosition) && numberSum < temp.length()) {
			if (normalizedInput.charAt(currentIndex) == temp.charAt(numberSum)) {
				currentIndex++;
			}
			numberSum++;
		}
		return numberSum;
	}

	private String formatAccumulatedNumber() {
		if (nationalNumber.length() >= 3) {
			// Only the first three national digits pick the initial formats, matching
			// leading-digits index 0.
			addFormatsForNumber(nationalNumber.substring(0, 3));
			chooseFormattingPattern();
			return inputNationalDigits();
		} else {
			return prefixBeforeNationalNumber + nationalNumber.toString();
		}
	}
	
	// Puts all national digits into the current template.
	private String inputNationalDigits() {
		String result = "";
		int nationalNumberLength = nationalNumber.length();
		if (nationalNumberLength > 0) {
			String tempNationalNumber = "";
			for (int i = 0; i < nationalNumberLength; i++) {
				// Each call fills the next placeholder. Only the last result is kept because it
				// already holds the earlier digits.
				tempNationalNumber = replacePlaceHolder(nationalNumber.charAt(i));
			}
			if (ableToFormat) {
				result = prefixBeforeNationalNumber + tempNationalNumber;
			} else {
				// They're unable to fit into a pattern
				result = tempNationalNumber;
			}
		} else {
			result = prefixBeforeNationalNumber.toString();
		}
		return result;
	}
	private void extractNationalPrefix() {
		int indexOfPrefix = 0; // the character position is 0 based
		// For country code 1, a leading '1' is taken as the national prefix and shown as "1 ".
		if ((currentMetadata.getCountryCode() == 1) && (nationalNumber.charAt(0) == '1')) {
			prefixBeforeNationalNumber.append("1 ");
			expectingCountryCode = true;
			indexOfPrefix = 1;
		}
		else if (currentMetadata.hasNationalPrefixForParsing()) {
			// rule for extracting the national prefix
			Matcher m = nationalPrefixPattern.matcher(nationalNumber);
			if (m.lookingAt()) {
				expectingCountryCode = true;
				indexOfPrefix = m.end();
				prefixBeforeNationalNumber
						.append(nationalNumber.substring(0, indexOfPrefix));
			}
		}
		// Removes the recognized prefix. An index of 0 deletes nothing.
		nationalNumber.delete(0, indexOfPrefix);
	}
	private boolean extractInternationalPrefix() {
		Matcher m = plusOrCountryCodePattern.matcher(normalizedInput);
		if (m.lookingAt()) {
			expectingCountryCode = true;
			int matchEnd = m.end();
			nationalNumber.setLength(0);
			nationalNumber.append(normalizedInput.substring(matchEnd));
			prefixBeforeNationalNumber.append(normalizedInput.substring(0, matchEnd));
			// A space follows a dialled prefix such as "011", while '+' is followed directly by
			// the country code.
			if (normalizedInput.charAt(0) != '+') {
				prefixBeforeNationalNumber.append(" ");
			}
			return true;
		}
		return false;
	}
	private boolean extractCountryCode() {
		if (nationalNumber.length() == 0) {
			return false;
		}
		StringBuffer newNationalNumber = new StringBuffer();
		int countryCode = extractCountryCode(nationalNumber, newNationalNumber);
		String newRegionCode = phoneUtil.getRegionCodeForCountryCode(countryCode);
		// A result of 0, or a code whose region has no metadata (e.g. the non-geographic 800), is
		// taken as no country code at the start of nationalNumber.
		if (countryCode == 0 || getMetadata(newRegionCode) == null) {
			return false;
		}
		nationalNumber.setLength(0);
		nationalNumber.append(newNationalNumber);
		// Metadata is switched only when the region differs from the one given at construction.
		if (!newRegionCode.equals(regionCode)) {
			updateMetadata(newRegionCode);
		}
		String str = Integer.toString(countryCode);
		prefixBeforeNationalNumber.append(str).append(" ");
		return true;
	}
	/**
	 * Takes the country calling code (one to three digits) off the start of number and appends the
	 * rest to nationalNumber. Returns 0, appending nothing, if number starts with no known code.
	 */
	private static int extractCountryCode(StringBuffer number, StringBuffer nationalNumber) {
		if (number.length() == 0 || number.charAt(0) == '0') {
			return 0;
		}
		for (int i = 1; i <= 3 && i <= number.length(); i++) {
			int code = Integer.parseInt(number.substring(0, i));
			if (PhoneNumberUtil.getInstance().getSupportedCallingCodes().contains(code)) {
				nationalNumber.append(number.substring(i));
				return code;
			}
		}
		return 0;
	}
}
