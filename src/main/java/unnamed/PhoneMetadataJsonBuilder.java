/*
 * Command-line tool that converts phone number metadata from an XML file into a JavaScript file
 * declared with goog.provide. main parses the XML into a PhoneMetadataCollection and derives the
 * country-code-to-region map from it. It then writes a license header, a file header naming the
 * input, the goog.provide line, and two object literals assigned to properties of the namespace.
 * writeMetadata writes each region's metadata as a positional array and nests the arrays built by
 * writeNumberDesc and writeNumberFormat. Absent fields are written as null so that every field
 * keeps its index.
 */
package unnamed;

import com.google.i18n.phonenumbers.Phonemetadata;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

public final class PhoneMetadataJsonBuilder
{

    /**
     * Namespace passed to goog.provide and used as the prefix of both assigned properties.
     */
    private static final String metadataNamespace = "i18n.phonenumbers.metadata";
    /**
     * Printed to standard error when the argument count is wrong.
     */
    private static final String usageText = "Usage:\n"
            + "BuildMetadataJsonFromXml <inputFile> <outputFile> [<liteBuild>]\n"
            + "\n"
            + "where:\n"
            + "  inputFile    The input file containing phone number metadata in XML format.\n"
            + "  outputFile   The output file to contain phone number metadata in JSON format.\n"
            + "  liteBuild    Whether to generate the lite-version of the metadata (default:\n"
            + "               false). When set to true certain metadata will be omitted.\n"
            + "               At this moment, example numbers information is omitted.\n"
            + "\n"
            + "Example command line invocation:\n"
            + "BuildMetadataJsonFromXml PhoneNumberMetadata.xml metadatalite.js true\n";
    private static String licenseHeader = "/*\n"
            + " * @license\n"
            + " * Copyright (C) 2010 Example Corp.\n"
            + " *\n"
            + " * Licensed under the Apache License, Version 2.0 (the \"License\");\n"
            + " * you may not use this file except in compliance with the License.\n"
            + " * You may obtain a copy of the License at\n"
            + " *\n"
            + " * http://www.apache.org/licenses/LICENSE-2.0\n"
            + " *\n"
            + " * Unless required by applicable law or agreed to in writing, software\n"
            + " * distributed under the License is distributed on an \"AS IS\" BASIS,\n"
            + " * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n"
            + " * See the License for the specific language governing permissions and\n"
            + " * limitations under the License.\n"
            + " */\n\n";
    /**
     * Formatted with the input file path in place of %s.
     */
    private static final String fileHeaderTemplate = "/**\n"
            + " * @fileoverview Generated metadata for file\n"
            + " * %s\n"
            + " * @author Jane Doe\n"
            + " */\n\n";
    private static final String countryCodeMapComment = "/**\n"
            + " * A mapping from a country code to the region codes which denote the\n"
            + " * country/region represented by that country code. In the case of multiple\n"
            + " * countries sharing a calling code, such as the NANPA countries, the one\n"
            + " * indicated with \"isMainCountryForCode\" in the metadata should be first.\n"
            + " * @type {Object.<number, Array.<string>>}\n"
            + " */\n";
    private static final String regionMetadataComment = "/**\n"
            + " * A mapping from a region code to the PhoneMetadata for that region.\n"
            + " * @type {Object.<string, Array>}\n"
            + " */\n";

    /**
     * Writes a 24-slot array whose positions carry meaning: 0 null, 1 general desc, 2 to 8 fixed
     * line, mobile, toll free, premium rate, shared cost, personal number and voip, 9 id, 10
     * country code, 11 international prefix, 12 national prefix, 13 preferred extension prefix, 14
     * null, 15 prefix for parsing, 16 transform rule, 17 preferred international prefix, 18
     * same-pattern flag, 19 and 20 the two format lists, 21 pager, 22 main-country flag, 23
     * leading digits.
     */
    private static void writeMetadata(Phonemetadata.PhoneMetadata metadata, JsonWriter builder)
    {
        builder.beginArray();
        // Slot 0 is always null, and each optional field below appends null when it is missing, so
        // later slots do not shift.
        builder.appendString(null);
        if (metadata.hasGeneralDesc())
        {
            writeNumberDesc(metadata.getGeneralDesc(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasFixedLine())
        {
            writeNumberDesc(metadata.getFixedLine(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasMobile())
        {
            writeNumberDesc(metadata.getMobile(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasTollFree())
        {
            writeNumberDesc(metadata.getTollFree(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasPremiumRate())
        {
            writeNumberDesc(metadata.getPremiumRate(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasSharedCost())
        {
            writeNumberDesc(metadata.getSharedCost(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasPersonalNumber())
        {
            writeNumberDesc(metadata.getPersonalNumber(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasVoip())
        {
            writeNumberDesc(metadata.getVoip(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        // The id, country code and international prefix are written without a presence check.
        builder.appendString(metadata.getId());
        builder.appendInt(metadata.getCountryCode());
        builder.appendString(metadata.getInternationalPrefix());
        if (metadata.hasNationalPrefix())
        {
            builder.appendString(metadata.getNationalPrefix());
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasPreferredExtnPrefix())
        {
            builder.appendString(metadata.getPreferredExtnPrefix());
        }
        else
        {
            builder.appendString(null);
        }
        // Slot 14 is always null.
        builder.appendString(null);
        if (metadata.hasNationalPrefixForParsing())
        {
            builder.appendString(metadata.getNationalPrefixForParsing());
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasNationalPrefixTransformRule())
        {
            builder.appendString(metadata.getNationalPrefixTransformRule());
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasPreferredInternationalPrefix())
        {
            builder.appendString(metadata.getPreferredInternationalPrefix());
        }
        else
        {
            builder.appendString(null);
        }
        // Flags are encoded as 1 when true and null when false, never as a boolean value.
        if (metadata.getSameMobileAndFixedLinePattern())
        {
            builder.appendInt(1);
        }
        else
        {
            builder.appendString(null);
        }
        // Each format list becomes a nested array of writeNumberFormat arrays, or a single null
        // instead of an empty array when the list has no entries.
        int i = metadata.numberFormatSize();
        if (i > 0)
        {
            builder.beginArray();
            for (int j = 0; j < i; j++)
            {
                writeNumberFormat(metadata.getNumberFormat(j), builder);
            }
            builder.endArray();
        }
        else
        {
            builder.appendString(null);
        }
        i = metadata.intlNumberFormatSize();
        if (i > 0)
        {
            builder.beginArray();
            for (int j = 0; j < i; j++)
            {
                writeNumberFormat(metadata.getIntlNumberFormat(j), builder);
            }
            builder.endArray();
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasPager())
        {
            writeNumberDesc(metadata.getPager(), builder);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.isMainCountryForCode())
        {
            builder.appendInt(1);
        }
        else
        {
            builder.appendString(null);
        }
        if (metadata.hasLeadingDigits())
        {
            builder.appendString(metadata.getLeadingDigits());
        }
        else
        {
            builder.appendString(null);
        }
        builder.endArray();
    }

    /**
     * Writes a 6-slot array: null, pattern, format, then the leading-digits patterns as a nested
     * string array or null if there are none, then the national prefix and domestic carrier code
     * formatting rules, each or null.
     */
    private static void writeNumberFormat(Phonemetadata.NumberFormat format, JsonWriter builder)
    {
        builder.beginArray();
        builder.appendString(null);
        builder.appendString(format.getPattern());
        builder.appendString(format.getFormat());
        int count = format.leadingDigitsPatternSize();
        if (count > 0)
        {
            builder.beginArray();
            for (int i = 0; i < count; i++)
            {
                builder.appendString(format.getLeadingDigitsPattern(i));
            }
            builder.endArray();
        }
        else
        {
            builder.appendString(null);
        }
        if (format.hasNationalPrefixFormattingRule())
        {
            builder.appendString(format.getNationalPrefixFormattingRule());
        }
        else
        {
            builder.appendString(null);
        }
        if (format.hasDomesticCarrierCodeFormattingRule())
        {
            builder.appendString(format.getDomesticCarrierCodeFormattingRule());
        }
        else
        {
            builder.appendString(null);
        }
        builder.endArray();
    }

    /**
     * Writes a 7-slot array in which only slot 2, the national number pattern, and slot 6, the
     * example number, can be non-null.
     */
    private static void writeNumberDesc(Phonemetadata.PhoneNumberDesc desc, JsonWriter builder)
    {
        builder.beginArray();
        builder.appendString(null);
        builder.appendString(null);
        if (desc.hasNationalNumberPattern())
        {
            builder.appendString(desc.getNationalNumberPattern());
        }
        else
        {
            builder.appendString(null);
        }
        // The possible number pattern is gone from the metadata, so its slot is always null.
        builder.appendString(null);
        // Slots 4 and 5 are always null as well.
        builder.appendString(null);
        builder.appendString(null);
        // When the example number is absent, as in a lite build where the usage text says examples
        // are left out, this slot is null.
        if (desc.hasExampleNumber())
        {
            builder.appendString(desc.getExampleNumber());
        }
        else
        {
            builder.appendString(null);
        }
        builder.endArray();
    }

    /**
     * Emits an object literal keyed by region id, written between quotes as it stands, in the
     * collection's list order. A comma is written before every entry except the first, so there is
     * no trailing comma. Each region's array is built in its own JsonWriter and written as text.
     */
    private static void writeMetadataCollection(Phonemetadata.PhoneMetadataCollection metadata,
                                                BufferedWriter writer)
            throws IOException
    {
        writer.write("{\n");
        boolean firstCountry = true;
        for (Phonemetadata.PhoneMetadata countryData : metadata.getMetadataList())
        {
            if (firstCountry)
            {
                firstCountry = false;
            }
            else
            {
                writer.write(",");
            }
            String regionCode = countryData.getId();
            JsonWriter jsonBuilder = new JsonWriter();
            writeMetadata(countryData, jsonBuilder);
            writer.write("\"");
            writer.write(regionCode);
            writer.write("\":");
            writer.write(jsonBuilder.toString());
        }
        writer.write("}");
    }

    /**
     * Keys are written as bare integers, which a JavaScript object literal accepts, in the map's
     * entrySet order. For key 44 the output is 44: followed by the array of that key's region
     * codes.
     */
    private static void writeCountryCodeMap(Map<Integer, List<String>> countryCodeMap,
                                            BufferedWriter writer)
            throws IOException
    {
        writer.write("{\n");
        boolean firstEntry = true;
        for (Map.Entry<Integer, List<String>> entry : countryCodeMap.entrySet())
        {
            if (firstEntry)
            {
                firstEntry = false;
            }
            else
            {
                writer.write(",");
            }
            writer.write(Integer.toString(entry.getKey()));
            writer.write(":");
            JsonWriter jsonBuilder = new JsonWriter();
            jsonBuilder.beginArray();
            jsonBuilder.appendAll(entry.getValue().iterator());
            jsonBuilder.endArray();
            writer.write(jsonBuilder.toString());
        }
        writer.write("}");
    }

    public static void main(String[] args) throws Exception
    {
        // Only two or three arguments are accepted; any other count prints the usage text and
        // exits with status 1.
        if (args.length != 2 && args.length != 3)
        {
            System.err.println(usageText);
            System.exit(1);
        }
        String inputXmlFile = args[0];
        String outputJsFile = args[1];
        // Lite mode is on only when the third argument equals "true" exactly; "TRUE" or "1" leave
        // it off.
        boolean liteBuild = (args.length > 2) && args[2].equals("true");

        Phonemetadata.PhoneMetadataCollection metadataCollection =
                XmlMetadataParser.buildPhoneMetadataCollection(inputXmlFile, liteBuild);
        Map<Integer, List<String>> countryCodeMap =
                XmlMetadataParser.buildCountryCodeToRegionCodeMap(metadataCollection);

        BufferedWriter writer = null;
        writer = new BufferedWriter(new FileWriter(outputJsFile));
        writer.write(licenseHeader);

        // The Formatter writes straight into the same BufferedWriter, so the file header lands
        // after the license and before the goog.provide line.
        Formatter fileHeader = new Formatter(writer);
        fileHeader.format(fileHeaderTemplate, inputXmlFile);

        writer.write("goog.provide('" + metadataNamespace + "');\n\n");

        writer.write(countryCodeMapComment);
        writer.write(metadataNamespace + ".countryCodeToRegionCodeMap = ");
        writeCountryCodeMap(countryCodeMap, writer);
        writer.write(";\n\n");

        writer.write(regionMetadataComment);
        writer.write(metadataNamespace + ".countryToMetadata = ");
        writeMetadataCollection(metadataCollection, writer);
        writer.write(";\n");

        writer.flush();
        writer.close();
    }
}
