/*
 * Checks how QVConvertString expands ${name} variables from a Properties object, and how it turns
 * strings and property values into ints, lists, booleans, byte sizes, time intervals and array
 * indexes. The second test first installs its properties through
 * QVProperties.setPropertiesFromProperties, so the key lookups that follow can find them; the last
 * test expects malformed text to raise IllegalArgumentException.
 */
package com.zalroto.foundation;

import java.util.Arrays;
import java.util.Properties;

import junit.framework.TestCase;

public class QVConvertStringTest extends TestCase {

    public void testReplaceVariablesRecursivelyAndWithDefaults() {
        Properties props = new Properties();
        // The value of "home" itself holds a variable, so the expected text shows that
        // substitution goes on inside replaced text: ${home} becomes /opt/${name} and then
        // /opt/zalroto.
        props.setProperty("home", "/opt/${name}");
        props.setProperty("name", "zalroto");
        assertEquals("/opt/zalroto/data and /tmp and ",
            QVConvertString.replaceVariables("${home}/data and ${tmp:/tmp} and ${missing}", props));
        try {
            // An opening ${ with no closing brace is refused rather than copied through.
            QVConvertString.replaceVariables("${home", props);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    public void testConversionsOfPropertyValues() {
        Properties props = new Properties();
        props.setProperty("convert.test.count", "12");
        props.setProperty("convert.test.negative", "-3");
        props.setProperty("convert.test.list", "a, b,c");
        QVProperties.setPropertiesFromProperties(props);

        assertEquals(12, QVConvertString.toPosInt("convert.test.count", 5));
        // -3 is not positive, so toPosInt returns the default 5, while toBoundedInt on the next
        // line gives 0, the lower end of the range 0..10.
        assertEquals(5, QVConvertString.toPosInt("convert.test.negative", 5));
        assertEquals(0, QVConvertString.toBoundedInt("convert.test.negative", 0, 10, 5, false));
        assertEquals(5, QVConvertString.toInt("convert.test.absent", 5));
        assertEquals(Arrays.asList(new String[] { "a", "b", "c" }),
            QVConvertString.toList("${convert.test.list}", ", "));
        assertTrue(QVConvertString.toBoolean("Yes"));
        assertFalse(QVConvertString.toBoolean("0"));
        // A space before the unit is accepted, and MB counts 1024 * 1024 bytes, so the result is
        // 2097152.
        assertEquals(2 * 1024 * 1024L, QVConvertString.toSizeInBytes("2 MB"));
        assertEquals(256L, QVConvertString.toSizeInBytes("0x100"));
        // Hex digits work with a unit too: 0x10 is 16 seconds, or 16000 ms, and 90m is 90 * 60 *
        // 1000 = 5400000 ms.
        assertEquals(16000L, QVConvertString.toTimeInterval("0x10s"));
        assertEquals(90L * 60 * 1000, QVConvertString.toTimeInterval("90m"));
        // "TCP" matches "tcp" at index 1, so the match ignores case.
        assertEquals(1, QVConvertString.toIndex("TCP", new String[] { "udp", "tcp" }));
    }

    public void testMalformedValuesAreRefused() {
        try {
            QVConvertString.toBoolean("maybe");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A fractional size is refused.
            QVConvertString.toSizeInBytes("1.1GB");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A bare number with no time unit is refused.
            QVConvertString.toTimeInterval("10");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
