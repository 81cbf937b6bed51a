/*
 * Value holding a country code, name and dial code, with no setters. Equals and hashCode both use
 * all three fields and treat two nulls as equal.
 */
package unnamed;

public final class Country {
    private String countryCode;
    private String countryName;
    private String dialCode;

    public Country(String countryCode, String countryName, String dialCode) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.dialCode = dialCode;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    private String getCountryName() {
        return countryName;
    }

    public final String getDialCode() {
        return dialCode;
    }

    /**
     * Display form: for example, name Chile and dial code +56 give "Chile (+56)", and a null field
     * prints as null.
     */
    public final String toString() {
        return countryName + " (" + dialCode + ")";
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Country country = (Country) o;
        // Each field matches when both values are null or when String.equals holds.
        return (countryCode != null ? countryCode.equals(country.countryCode) : country.countryCode == null) && (countryName != null ? countryName.equals(country.countryName) : country.countryName == null) && (dialCode != null ? dialCode.equals(country.dialCode) : country.dialCode == null);
    }

    public final int hashCode() {
        // Standard 31-multiplier hash over the same three fields, with null counting as 0, so
        // equal countries hash alike.
        int result = countryCode != null ? countryCode.hashCode() : 0;
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (dialCode != null ? dialCode.hashCode() : 0);
        return result;
    }
}
