/*
 * Robolectric tests of QrContentParser.parse. Each case checks the type and value of the
 * ParseResult, and the WiFi cases also check its map of values by key. The damaged-link case reads
 * the private static rules list by reflection and builds the link from the pattern of the base64
 * rule. The test therefore follows that pattern rather than repeating it.
 */
package com.brivanix.wificlient.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a scanned QR code holds. */
@RunWith(RobolectricTestRunner.class)
public class QrContentParserTest {

    /**
     * Asserts type and value, with the input as the failure message, and returns the result for
     * further checks.
     */
    private static QrContentParser.ParseResult parse(String data, int type, String value) {
        QrContentParser.ParseResult result = QrContentParser.parse(data);
        assertEquals(data, type, result.type);
        assertEquals(data, value, result.value);
        return result;
    }

    @Test
    public void wifiContentGivesItsFields() {
        // The value is what follows the WIFI: prefix, and the keys T, S and P come back in values.
        QrContentParser.ParseResult wifi = parse("WIFI:T:WEP;S:Home;P:abc;;", QrContentParser.PARSE_TYPE_WIFI,
                "T:WEP;S:Home;P:abc;;");
        assertEquals("Home", wifi.values.get("S"));
        assertEquals("WEP", wifi.values.get("T"));
        assertEquals("abc", wifi.values.get("P"));
        // A name or password may hold colons.
        QrContentParser.ParseResult colons = parse("WIFI:S:a:b;P:c:d;", QrContentParser.PARSE_TYPE_WIFI, "S:a:b;P:c:d;");
        assertEquals("a:b", colons.values.get("S"));
        assertEquals("c:d", colons.values.get("P"));
    }

    @Test
    public void aLinkWithADamagedPayloadIsText() throws Exception {
        // The link that the base64 rule reads, from its own pattern.
        Field rulesField = QrContentParser.class.getDeclaredField("rules");
        rulesField.setAccessible(true);
        String link = null;
        // Reads the public base64Flag and pattern fields of each rule and takes the link from the
        // rule whose flag is 1, the last such rule if there are several.
        for (Object rule : (List<?>) rulesField.get(null)) {
            Field flag = rule.getClass().getField("base64Flag");
            flag.setAccessible(true);
            if (flag.getInt(rule) == 1) {
                Field pattern = rule.getClass().getField("pattern");
                pattern.setAccessible(true);
                // Removing (.*) and every backslash turns the regex into the literal prefix it
                // matches.
                link = ((String) pattern.get(rule)).replace("(.*)", "").replace("\\", "");
            }
        }
        // Five base64 characters can't form whole four-character groups, so the input is expected
        // back unchanged as text.
        parse(link + "V0lGS", QrContentParser.PARSE_TYPE_TEXT, link + "V0lGS");
    }

    @Test
    public void schemesPhoneNumbersAndPlainText() {
        parse("http://www.site.example/test?q=s", QrContentParser.PARSE_TYPE_URL, "http://www.site.example/test?q=s");
        // A URL inside other text is found, and only the URL becomes the value.
        parse("see https://a.example/x now", QrContentParser.PARSE_TYPE_URL, "https://a.example/x");
        // Equal priorities keep the rules' order: the market rule comes before the URL rule.
        parse("market://details?id=x", QrContentParser.PARSE_TYPE_GOOGLEPLAY, "market://details?id=x");
        // For tel, smsto and mailto the scheme prefix is dropped from the value.
        parse("tel:10086", QrContentParser.PARSE_TYPE_CALL, "10086");
        parse("smsto:10086:hi", QrContentParser.PARSE_TYPE_SMS, "10086:hi");
        parse("mailto:a@b.example", QrContentParser.PARSE_TYPE_EMAIL, "a@b.example");
        // An 11-digit number starting 138 is a phone number, while one starting 154, or a number
        // of only 10 digits, is text.
        parse("13812345678", QrContentParser.PARSE_TYPE_CALL, "13812345678");
        parse("15412345678", QrContentParser.PARSE_TYPE_TEXT, "15412345678");
        parse("1381234567", QrContentParser.PARSE_TYPE_TEXT, "1381234567");
        parse("hello", QrContentParser.PARSE_TYPE_TEXT, "hello");
    }
}
