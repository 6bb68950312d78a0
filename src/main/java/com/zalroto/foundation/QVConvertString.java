package com.zalroto.foundation;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * General purpose Strings conversions.
 *
 */
public final class QVConvertString {

    private QVConvertString() {
    }

    /**
     * Replaces ${key} and ${key:default} in the input string with values from
     * the given Properties object. Keys and their associated values may be
     * case-sensitive. Substituted values are themselves expanded recursively
     * to facilitate establishing relative property settings.
     * 
     * @param s
     *            string containing variables to replace
     * @param props
     *            where to get replacement values
     * @return input string with variables replaced by setting values, or empty
     *         strings if substitutions aren't found
     */
    public static String replaceVariables(String s, Properties props)
        throws IllegalArgumentException {

        // Collects the text between and around placeholders; it is only returned when at least one
        // "${" occurs.
        StringBuffer buffer = new StringBuffer();
        int offset = 0;
        String var = "${"; // variable prefix
        // Each pass consumes one placeholder. A name ends at the first '}', so names cannot nest:
        // "${a${b}}" looks up "a${b" and leaves a trailing "}".
        for (int start; (start = s.indexOf(var, offset)) != -1;) {
            buffer.append(s.substring(offset, start));
            start += var.length(); // don't include prefix in var name
            int stop = s.indexOf('}', start);
            offset = stop + 1;
            // An opening "${" with no later '}' makes the whole string invalid rather than being
            // copied literally.
            if (stop == -1) {
                throw new IllegalArgumentException(
                        "Malformed variable substitution in string \"" + s
                            + "\"");
            }
            String key = s.substring(start, stop);
            // Only the first ':' splits, so "${a:b:c}" looks up "a" with the default "b:c".
            int pos = key.indexOf(':');
            String value = null;
            if (pos == -1) {
                value = props.getProperty(key);
            }
            else {
                // The default applies only when the property is absent; a property set to an empty
                // string still wins.
                value =
                        props.getProperty(key.substring(0, pos), key
                            .substring(pos + 1));
            }
            // A missing property with no default leaves nothing in place of the placeholder.
            if (value != null) {
                // The value, including a default, is expanded again, so a value "x${b}" becomes
                // "x" followed by b's expansion.
                buffer.append(replaceVariables(value, props));
            }
        }
        // offset stays zero only when no placeholder was found, so the input instance itself is
        // returned.
        if (offset == 0) {
            return s;
        }
        // Copies whatever follows the last closing brace.
        buffer.append(s.substring(offset));
        return buffer.toString();
    }

    /**
     * Converts the String representation to a boolean value.
     */
    public static boolean toBoolean(String s) throws IllegalArgumentException {
        // Variables are expanded first, then surrounding blanks and case are ignored, so " Yes "
        // gives true.
        s =
                replaceVariables(s, QVProperties.getMutableProperties()).trim()
                    .toLowerCase();
        if (s.equals("t") || s.equals("true") || s.equals("y")
                || s.equals("yes") || s.equals("1")) {
            return true;
        }
        if (s.equals("f") || s.equals("false") || s.equals("n")
                || s.equals("no") || s.equals("0")) {
            return false;
        }
        // Any other word, including an empty string, is rejected rather than read as false.
        throw new IllegalArgumentException("Not a recognized boolean value: "
                + s);
    }

    /**
     * Converts the value of the property named by s to a non-negative integer
     * value.
     * 
     * @param s
     *            name of the property to convert
     * @param dv
     *            value if the property is not a non-negative integer.
     */
    public static int toPosInt(String s, int dv) {
        // Passing true means an out-of-range value such as -5 yields dv, not 0.
        return toBoundedInt(s, 0, Integer.MAX_VALUE, dv, true);
    }

    /**
     * Converts the value of the property named by s to a non-zero positive
     * integer value.
     * 
     * @param s
     *            name of the property to convert
     * @param dv
     *            value if the property is not a non-zero positive integer.
     */
    public static int toNZPosInt(String s, int dv) {
        return toBoundedInt(s, 1, Integer.MAX_VALUE, dv, true);
    }

    /**
     * Converts the value of the property named by s to an integer value.
     * 
     * @param s
     *            name of the property to convert
     * @param dv
     *            value if the property is not an integer.
     */
    public static int toInt(String s, int dv) {
        return toBoundedInt(s, Integer.MIN_VALUE, Integer.MAX_VALUE, dv, true);
    }

    /**
     * Converts the value of the property named by s to an integer value with
     * given minimum and maximum values.
     * 
     * @param s
     *            name of the property to convert, after variable substitution
     * @param min
     *            minimum integer value allowed
     * @param max
     *            maximum integer value allowed
     * @param dv
     *            default value if the property is not an integer
     * @param defaultImpliesMax
     *            <code>true</code> replaces an out-of-range value with the
     *            default value; <code>false</code> clamps it to the nearest
     *            bound.
     */
    public static int toBoundedInt(String s, int min, int max, int dv,
            boolean defaultImpliesMax) {

        Properties props = QVProperties.getMutableProperties();

        // The property name, not its value, goes through substitution. The value found is parsed
        // as is, so a value like "${x}" fails to parse and yields dv.
        s = replaceVariables(s, props);

        String string = props.getProperty(s);
        int retVal = dv;
        try {
            // An absent property gives null here, which parseInt rejects like any non-integer,
            // leaving dv.
            retVal = Integer.parseInt(string);
        }
        catch (NumberFormatException e) {
        }
        // The bounds apply to dv too: with defaultImpliesMax false, a dv outside [min, max] is
        // clamped as well. Example: with min 1 and max 10, a value of 25 gives dv when true and 10
        // when false.
        if (retVal < min) {
            retVal = defaultImpliesMax ? dv : min;
        }
        else if (retVal > max) {
            retVal = defaultImpliesMax ? dv : max;
        }

        return retVal;
    }

    /**
     * Returns the directory associated with a string. After substituting the
     * value for any variables in the string, that value is checked to verify
     * that it is associated with a defined directory. If not, an exception is
     * thrown.
     * 
     * @param s
     *            string to convert to a File reference
     * @return the converted File reference
     * @exception IllegalArgumentException
     *                the converted File reference does not refer to an existing
     *                directory.
     */
    public static File toDirectory(String s) throws IllegalArgumentException {
        String var = replaceVariables(s, QVProperties.getMutableProperties());
        File dir = new File(var);
        // False both for a missing path and for a path naming an ordinary file.
        if (!dir.isDirectory()) {
            // The message names the setting through reformat(s), without the variable markers.
            throw new IllegalArgumentException(reformat(s) + " is undefined: "
                    + var + " not a directory");
        }
        return dir;
    }

    /**
     * Converts a variable specification in the form ${property.name} or
     * $(property.name) to property.name.
     * 
     * @param s
     *            String to reformat
     * @return reformatted String
     */
    public static String reformat(String s) {
        // Removes the markers wherever they occur, not only around the name, so "${a}/x(1)"
        // becomes "a/x1".
        return s.replace("${", "").replace("$(", "").replace("}", "").replace(
            ")", "");
    }

    /**
     * Returns the file associated with a string. The associated File object is
     * not restricted to existing; e.g., use <code>File.exists()</code> and
     * the like to verify.
     * 
     * @param s
     *            string to convert to a File reference
     * @return the converted File reference
     */
    public static File toFile(String s) throws IllegalArgumentException {
        // No check is made on the resulting path.
        String var = replaceVariables(s, QVProperties.getMutableProperties());
        return new File(var);
    }

    /**
     * Returns the index of the first value that matches, ignoring case, the
     * string representation.
     * 
     * @param s
     *            string representation
     * @param values
     *            list of values to match against
     * @return index of first match, where zero corresponds to the first value
     *         to match
     */
    public static int toIndex(String s, String[] values)
        throws IllegalArgumentException {

        // Only case is ignored; surrounding blanks are kept, so " on" never matches "on". With
        // duplicate entries the lowest index wins, and an empty array always throws.
        s = replaceVariables(s, QVProperties.getMutableProperties());
        for (int i = 0; i < values.length; i++) {
            if (s.equalsIgnoreCase(values[i])) {
                return i;
            }
        }
        throw new IllegalArgumentException("Not a recognized value: " + s);
    }

    /**
     * Converts a string to a list of strings.
     * 
     * @param s
     *            input string
     * @param delim
     *            list of delimiter characters
     * @return list of strings
     */
    public static List toList(String s, String delim) {
        s = replaceVariables(s, QVProperties.getMutableProperties());
        LinkedList list = new LinkedList();
        // Runs of delimiters count as one and no empty tokens are produced, so an empty or
        // all-delimiter string gives an empty list.
        StringTokenizer toks = new StringTokenizer(s, delim);
        while (toks.hasMoreTokens()) {
            list.addLast(toks.nextToken());
        }
        return list;
    }

    /**
     * Converts to a size specification in the form xKB, xMB, xGB, or x where x
     * is a long interger value appropriate for the given byte unit. The 'K',
     * 'M', and 'G' forms are powers of 2, not 10.
     * Some examples: <dl>
     * <dt>'1KB'</dt>
     * <dd>one kilobytes -- 1024 bytes</dd>
     * <dt>'1 MB'</dt>
     * <dd>one megabytes -- 1048576 bytes</dd>
     * <dt>'0x100MB'</dt>
     * <dd>256 megabytes -- 268435456 bytes</dd>
     * <dt>'1GB'</dt>
     * <dd>one gigabytes -- 1073741824 bytes</dd>
     * <dt>'1.1GB'</dt>
     * <dd><b>IllegalArgumentException</b>, because '1.1' will not resolve to
     * a long integer value</dd> </dl>
     * 
     * @param s
     *            string to convert
     * @return converted value as a long in bytes
     * @exception IllegalArgumentException
     *                thrown if s is not in the correct format.
     */
    public static long toSizeInBytes(String s) throws IllegalArgumentException {
        String value = replaceVariables(s, QVProperties.getMutableProperties());
        // Upper-casing lets "kb", "Mb" and the like match.
        String tmp = value.toUpperCase();
        int ii;
        long m = 1;
        // Units are tried in the order KB, MB, GB, and text from the unit onward is dropped, so
        // "2KBx" reads as 2048.
        if ((ii = tmp.indexOf("KB")) != -1) {
            m = 1024;
        }
        else if ((ii = tmp.indexOf("MB")) != -1) {
            m = 1024 * 1024;
        }
        else if ((ii = tmp.indexOf("GB")) != -1) {
            // 1073741824 still fits in an int, so this product needs no long arithmetic.
            m = 1024 * 1024 * 1024;
        }
        // Without a unit the whole trimmed string is the byte count. A unit at position 0, as in
        // "KB", leaves "KB" itself to decode, and it is rejected.
        tmp = ii > 0 ? tmp.substring(0, ii).trim() : tmp.trim();
        try {
            // Long.decode accepts a sign and the "0x", "#" and leading-zero octal forms: "0x100MB"
            // is 256 * 1048576 = 268435456, and "010KB" is 8 * 1024 = 8192. The product is not
            // range-checked, so very large counts wrap in long arithmetic.
            return m * Long.decode(tmp);
        }
        catch (NumberFormatException e) {
            // The message shows the setting name through reformat(s) and the expanded value.
            throw new IllegalArgumentException(reformat(s)
                    + " is invalid: " + value + "; " + e.getMessage());
        }
    }

    /**
     * Substitutes the values of variables in the string, returning the
     * substituted result.
     * 
     * @param s
     *            string with variable place-holders
     * @return substituted string
     */
    public static String toString(String s) throws IllegalArgumentException {
        return replaceVariables(s, QVProperties.getMutableProperties());
    }

    /**
     * Converts to a time interval specification in the form xms, xs, xm, xh, or
     * xd where x is a long integer value appropriate for the given unit.
     * Some examples: <dl>
     * <dt>'1ms'</dt>
     * <dd>One millisecond -- 1 millisecond</dd>
     * <dt>'1s'</dt>
     * <dd>One second -- 1000 milliseconds</dd>
     * <dt>'0x10s'</dt>
     * <dd>16 seconds -- 16000 milliseconds</dd> </dl>
     * 
     * @param s
     *            string to convert
     * @return converted value as a long in milliseconds
     * @exception IllegalArgumentException
     *                thrown if s is not in the correct form.
     */
    public static long toTimeInterval(String s) throws IllegalArgumentException {
        String value = replaceVariables(s, QVProperties.getMutableProperties());
        String tmp = value.toUpperCase();
        int ii;
        long rv = 0;
        try {
            long multiplier = 0;
            // "MS" is tested before "S" and "M" because it contains both letters; testing either
            // of those first would misread "5ms".
            if ((ii = tmp.indexOf("MS")) != -1) {
                multiplier = 1;
            }
            else if ((ii = tmp.indexOf("S")) != -1) {
                multiplier = 1000;
            }
            else if ((ii = tmp.indexOf("M")) != -1) {
                multiplier = 1000 * 60;
            }
            else if ((ii = tmp.indexOf("H")) != -1) {
                multiplier = 1000 * 60 * 60;
            }
            else if ((ii = tmp.indexOf("D")) != -1) {
                // 86400000 fits in an int, so these products cannot overflow before widening to
                // long.
                multiplier = 1000 * 60 * 60 * 24;
            }
            else {
                // A bare number has no default unit and is rejected here, whereas a bare byte size
                // is accepted.
                throw new NumberFormatException(
                        "Time interval missing unit specification: " + value);
            }
            // The same cut as for sizes: "0x10s" keeps "0X10", giving 16 * 1000 = 16000 ms.
            tmp = ii > 0 ? tmp.substring(0, ii).trim() : tmp.trim();
            rv = multiplier * Long.decode(tmp);
        }
        catch (NumberFormatException e) {
            // A missing unit and an unparsable count both surface as IllegalArgumentException.
            throw new IllegalArgumentException(reformat(s) + " is invalid: "
                    + value + "; " + e.getMessage());
        }
        return rv;
    }

}
