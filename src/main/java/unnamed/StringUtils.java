/*
 * Static helpers for filtering, testing, trimming and joining strings, plus a GZIP round trip
 * between a string and compressed bytes that uses the platform default charset both ways. The
 * private constructor keeps the class from being instantiated.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() { }

    /**
     * Keeps every character Character.isDigit accepts, non-ASCII digits included; e.g. "+1 (555)
     * 010" gives "1555010".
     */
    public static String digitsOnly(String text) {
        char[] chars = text.toCharArray();
        StringBuilder number = new StringBuilder();

        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (Character.isDigit(c)) {
                number.append(c);
            }
        }
        return number.toString();
	}

    public static final String LINE_SEPARATOR =
            System.getProperty("line.separator");

    private static final byte[] HEX_DIGITS = {
        (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) 'A', (byte) 'B',
        (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F',
    };
	
    /**
     * Each byte becomes two uppercase hex digits and a space, and the trailing space is removed;
     * e.g. {0x0A, (byte) 0xFF} gives "0A FF". Masking with 0xFF stops a negative byte from giving
     * a negative index.
     */
    private static String toHex(byte... bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte by : bytes) {
            int abyte = by & 0xFF;
            hex.append((char) HEX_DIGITS[abyte >> 4]);
            hex.append((char) HEX_DIGITS[abyte & 0x0F]);
            hex.append(' ');
        }
        hex.deleteCharAt(hex.length() - 1);
        return hex.toString();
	}
	
    /**
     * Strips one instance of prefix from the input string 
     */
    public static String stripPrefix(String prefix, String input) {
        // Only the leading match is removed: stripPrefix("ab", "abab") returns "ab".
        return (input.startsWith(prefix)) ? input.substring(prefix.length()) : input;
    }

    /**
     * Strips one instance of suffix from the input string 
     */
    private static String stripSuffix(String suffix, String input) {
        // Only the trailing match is removed; an empty suffix matches and leaves input unchanged.
        return (input.endsWith(suffix))
                ? input.substring(0, (input.length() - suffix.length()))
                : input;
    }

    /** Returns true if the {@code String} is null or zero length */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
	}

    /** Uses {@code trim()} to check for the zero length condition. */
    public static boolean isBlank(String str) {
        // trim() drops characters up to U+0020, so a string of spaces and tabs counts as blank.
        return str == null || str.trim().length() == 0;
	}

    /** Returns true if the {@code String} is not null & not zero-length. */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
	}

    /**
     * Iterable-Version
     */
    public static String join(String separator, Iterable<String> iterable) {
        // The separator is added only when another element follows, so "a", "b", "c" with ","
        // gives "a,b,c" and an empty iterable gives "".
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
	}
	
    /**
     * Appends the separator after each element but the last, then the last alone; no strings gives
     * "".
     */
    private static String join(String sep, String... strings) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < strings.length - 1; i++) {
            str.append(strings[i]).append(sep);
        }
        if (strings.length > 0) {
            str.append(strings[strings.length - 1]);
        }
        return str.toString();
	}

    /**
     * GZIP-compresses the bytes of the string.
     */
    public static byte[] gzip(String str) throws IOException {
        // Closing bos flushes the buffer and makes the GZIP stream write its trailer, so
        // toByteArray must come after it or the data is incomplete.
        ByteArrayOutputStream byos = null;
        try {
            byos = new ByteArrayOutputStream();
			
            BufferedOutputStream bos = new BufferedOutputStream(new GZIPOutputStream(byos));
            bos.write(str.getBytes());
            bos.close();
            return byos.toByteArray();
        } finally {
            IoUtils.closeAll(byos);
        }
	}
	
    /**
     * Reads 1 KB at a time until read stops returning a positive count and decodes with the
     * platform default charset, matching gzip; data that is not GZIP throws IOException.
     */
    public static String gunzip(byte[] zipped) throws IOException {
        ByteArrayInputStream byis = null;
        BufferedInputStream bis = null;
        try {
            byis = new ByteArrayInputStream(zipped);

            bis = new BufferedInputStream(new GZIPInputStream(byis));
            ByteArrayOutputStream byos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read;
            while ((read = bis.read(buf)) > 0) {
                byos.write(buf, 0, read);
            }
            return byos.toString();
        } finally {
            IoUtils.closeAll(bis, byis);
        }
    } 
}
