/*
 * Turns a phone-number metadata XML file into a library metadata collection, one PhoneMetadata per
 * territory element, and can then group that collection by country code.
 * buildPhoneMetadataCollection parses the whole file with the DOM parser and passes each territory
 * to buildMetadata, which reads its attributes, the number-type descriptions listed in DESC_TAGS
 * and its number formats. The helpers carry the shared rules: child sees only direct children,
 * regex strips whitespace, and the second ifPresent takes a format's rule before the territory's.
 * buildCountryCodeToRegionCodeMap reads an already built collection, so it runs after the first
 * method.
 */
package unnamed;

import com.google.i18n.phonenumbers.Phonemetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a PhoneNumberMetadata.xml into library metadata for PhoneMetadataJsonBuilder. Only the
 * fields that builder writes are read. Regular expressions lose their whitespace, "$NP" in a rule
 * becomes the national prefix and "$FG" becomes "$1".
 */
final class XmlMetadataParser {
    /**
     * Number-type tags looked up under each territory in this order; each maps to a setter in the
     * switch in buildMetadata, and any tag not named there falls to the default case and is stored
     * as pager, so a new tag here needs its own case.
     */
    private static final String[] DESC_TAGS = {"generalDesc", "fixedLine", "mobile", "tollFree",
            "premiumRate", "sharedCost", "personalNumber", "voip", "pager"};

    /**
     * Any parser, I/O or number-format failure propagates as the declared Exception; liteBuild
     * only decides whether example numbers are kept.
     */
    static Phonemetadata.PhoneMetadataCollection buildPhoneMetadataCollection(String xmlFile, boolean liteBuild)
            throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFile))
                .getDocumentElement();
        // getElementsByTagName searches all descendants in document order, so the collection keeps
        // the file's territory order.
        NodeList territories = root.getElementsByTagName("territory");
        Phonemetadata.PhoneMetadataCollection.Builder collection = Phonemetadata.PhoneMetadataCollection.newBuilder();
        for (int i = 0; i < territories.getLength(); i++) {
            collection.addMetadata(buildMetadata((Element) territories.item(i), liteBuild));
        }
        return collection.build();
    }

    /** Country code -> region ids, the main country for a shared code first. */
    static Map<Integer, List<String>> buildCountryCodeToRegionCodeMap(Phonemetadata.PhoneMetadataCollection collection) {
        // A TreeMap keeps the country codes in ascending numeric order.
        Map<Integer, List<String>> map = new TreeMap<Integer, List<String>>();
        for (Phonemetadata.PhoneMetadata metadata : collection.getMetadataList()) {
            List<String> regions = map.get(metadata.getCountryCode());
            if (regions == null) {
                regions = new ArrayList<String>();
                map.put(metadata.getCountryCode(), regions);
            }
            // The main country goes to index 0 and the rest are appended; regions read as B, A
            // (main), C give [B], then [A, B], then [A, B, C].
            regions.add(metadata.isMainCountryForCode() ? 0 : regions.size(), metadata.getId());
        }
        return map;
    }

    private static Phonemetadata.PhoneMetadata buildMetadata(Element territory, boolean liteBuild) {
        // The metadata is filled in place through its setters and returned as it is.
        Phonemetadata.PhoneMetadata metadata = Phonemetadata.PhoneMetadata.newBuilder();
        metadata.setId(territory.getAttribute("id"));
        // getAttribute returns an empty string for a missing attribute, so a missing or
        // non-numeric countryCode makes parseInt throw NumberFormatException.
        metadata.setCountryCode(Integer.parseInt(territory.getAttribute("countryCode")));
        metadata.setInternationalPrefix(regex(territory.getAttribute("internationalPrefix")));
        String nationalPrefix = territory.getAttribute("nationalPrefix");
        // A missing or empty nationalPrefix sets neither field.
        if (nationalPrefix.length() > 0) {
            metadata.setNationalPrefix(nationalPrefix);
            // Without its own rule for parsing, the national prefix itself is stripped.
            metadata.setNationalPrefixForParsing(nationalPrefix);
        }
        // Runs after the default above, so an explicit nationalPrefixForParsing replaces it;
        // unlike the plain prefix, it has its whitespace stripped.
        ifPresent(territory, "nationalPrefixForParsing", value -> metadata.setNationalPrefixForParsing(regex(value)));
        ifPresent(territory, "nationalPrefixTransformRule", value -> metadata.setNationalPrefixTransformRule(regex(value)));
        ifPresent(territory, "preferredInternationalPrefix", metadata::setPreferredInternationalPrefix);
        ifPresent(territory, "preferredExtnPrefix", metadata::setPreferredExtnPrefix);
        ifPresent(territory, "leadingDigits", value -> metadata.setLeadingDigits(regex(value)));
        // Only the exact string "true" sets the flag; a missing or other value gives false.
        metadata.setMainCountryForCode("true".equals(territory.getAttribute("mainCountryForCode")));
        for (String tag : DESC_TAGS) {
            // Only direct children are searched, so a tag nested deeper is ignored and a missing
            // one leaves that description unset.
            Element element = child(territory, tag);
            if (element == null) {
                continue;
            }
            Phonemetadata.PhoneNumberDesc desc = Phonemetadata.PhoneNumberDesc.newBuilder();
            Element pattern = child(element, "nationalNumberPattern");
            if (pattern != null) {
                desc.setNationalNumberPattern(regex(pattern.getTextContent()));
            }
            Element example = child(element, "exampleNumber");
            // The lite build leaves example numbers out.
            if (example != null && !liteBuild) {
                desc.setExampleNumber(example.getTextContent().trim());
            }
            switch (tag) {
                case "generalDesc": metadata.setGeneralDesc(desc); break;
                case "fixedLine": metadata.setFixedLine(desc); break;
                case "mobile": metadata.setMobile(desc); break;
                case "tollFree": metadata.setTollFree(desc); break;
                case "premiumRate": metadata.setPremiumRate(desc); break;
                case "sharedCost": metadata.setSharedCost(desc); break;
                case "personalNumber": metadata.setPersonalNumber(desc); break;
                case "voip": metadata.setVoip(desc); break;
                default: metadata.setPager(desc); break;
            }
        }
        // True only when both types are present and their stripped patterns are equal as strings;
        // two patterns written differently count as different even if they match the same numbers.
        metadata.setSameMobileAndFixedLinePattern(metadata.hasMobile() && metadata.hasFixedLine()
                && metadata.getMobile().getNationalNumberPattern().equals(metadata.getFixedLine().getNationalNumberPattern()));
        Element availableFormats = child(territory, "availableFormats");
        // Formats are read only under a direct availableFormats child; without one, formats stays
        // null and the loop below does not run.
        NodeList formats = availableFormats == null ? null : availableFormats.getElementsByTagName("numberFormat");
        boolean explicitIntlFormat = false;
        for (int i = 0; formats != null && i < formats.getLength(); i++) {
            Element element = (Element) formats.item(i);
            Phonemetadata.NumberFormat.Builder format = Phonemetadata.NumberFormat.newBuilder();
            format.setPattern(regex(element.getAttribute("pattern")));
            // Each numberFormat needs a direct format child; without one, child returns null and
            // getTextContent throws.
            format.setFormat(child(element, "format").getTextContent().trim());
            NodeList leadingDigits = element.getElementsByTagName("leadingDigits");
            for (int j = 0; j < leadingDigits.getLength(); j++) {
                format.addLeadingDigitsPattern(regex(leadingDigits.item(j).getTextContent()));
            }
            // The territory's nationalPrefix is the empty string when it has none, so "$NP" in a
            // rule then simply disappears.
            ifPresent(element, territory, "nationalPrefixFormattingRule", nationalPrefix, format::setNationalPrefixFormattingRule);
            ifPresent(element, territory, "carrierCodeFormattingRule", nationalPrefix, format::setDomesticCarrierCodeFormattingRule);
            metadata.addNumberFormat(format);
            // A format without intlFormat is used internationally as it is; "NA" means never.
            Element intl = child(element, "intlFormat");
            // Any intlFormat counts, even "NA", so a territory whose only intlFormat is "NA" still
            // keeps the copies made for its other formats.
            explicitIntlFormat |= intl != null;
            if (intl == null || !intl.getTextContent().trim().equals("NA")) {
                // mergeFrom carries over the pattern, leading digits and rules, so only the format
                // string can differ from the national format.
                Phonemetadata.NumberFormat.Builder intlFormat = Phonemetadata.NumberFormat.newBuilder().mergeFrom(format);
                if (intl != null) {
                    intlFormat.setFormat(intl.getTextContent().trim());
                }
                metadata.addIntlNumberFormat(intlFormat);
            }
        }
        // International formats are kept only when the territory names at least one.
        if (!explicitIntlFormat) {
            // With three formats and no intlFormat anywhere, the three copies added above are all
            // removed here; if only the second said "NA", the copies of the first and third stay.
            metadata.clearIntlNumberFormat();
        }
        return metadata;
    }

    /**
     * Passes the raw value, so an attribute present but empty still reaches the setter, unlike the
     * overload below.
     */
    private static void ifPresent(Element element, String name, Consumer<String> setter) {
        if (element.hasAttribute(name)) {
            setter.accept(element.getAttribute(name));
        }
    }

    /** The format's own rule, else the territory's, with $NP and $FG filled in; none if empty. */
    private static void ifPresent(Element format, Element territory, String name, String nationalPrefix,
                                  Consumer<String> setter) {
        // hasAttribute picks the source, so a format attribute set to "" hides the territory's
        // rule instead of falling back to it; with nationalPrefix "0", the rule "$NP $FG" becomes
        // "0 $1".
        String rule = format.hasAttribute(name) ? format.getAttribute(name) : territory.getAttribute(name);
        if (rule.length() > 0) {
            setter.accept(rule.replace("$NP", nationalPrefix).replace("$FG", "$1"));
        }
    }

    private static Element child(Element parent, String tag) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // The instanceof check skips text and comment nodes between elements, and the first
            // matching element wins.
            if (node instanceof Element && node.getNodeName().equals(tag)) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String regex(String value) {
        // The \s class covers spaces, tabs and line breaks, so a pattern spread over lines such as
        // "1\n  [2-9]" becomes "1[2-9]".
        return value.replaceAll("\\s", "");
    }
}

