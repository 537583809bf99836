package com.brivanix.wificlient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: what a scanned QR code holds. */
@RunWith(RobolectricTestRunner.class)
public class QrContentParserTest {

    private static QrContentParser.ParseResult parse(String data, int type, String value) {
        QrContentParser.ParseResult result = QrContentParser.parse(data);
        assertEquals(data, type, result.type);
        assertEquals(data, value, result.value);
        return result;
    }

    @Test
    public void wifiContentGivesItsFields() {
        QrContentParser.ParseResult wifi = parse("WIFI:T:WEP;S:Home;P:abc;;", QrContentParser.PARSE_TYPE_WIFI,
                "T:WEP;S:Home;P:abc;;");
        assertEquals("Home", wifi.values.get("S"));
        assertEquals("WEP", wifi.values.get("T"));
        assertEquals("abc", wifi.values.get("P"));
        // A field whose value holds a colon is not split into a pair.
        assertNull(parse("WIFI:S:a:b;", QrContentParser.PARSE_TYPE_WIFI, "S:a:b;").values.get("S"));
    }

    @Test
    public void schemesPhoneNumbersAndPlainText() {
        parse("http://www.site.example/test?q=s", QrContentParser.PARSE_TYPE_URL, "http://www.site.example/test?q=s");
        parse("see https://a.example/x now", QrContentParser.PARSE_TYPE_URL, "https://a.example/x");
        // Equal priorities keep the rules' order: the market rule comes before the URL rule.
        parse("market://details?id=x", QrContentParser.PARSE_TYPE_GOOGLEPLAY, "market://details?id=x");
        parse("tel:10086", QrContentParser.PARSE_TYPE_CALL, "10086");
        parse("smsto:10086:hi", QrContentParser.PARSE_TYPE_SMS, "10086:hi");
        parse("mailto:a@b.example", QrContentParser.PARSE_TYPE_EMAIL, "a@b.example");
        parse("13812345678", QrContentParser.PARSE_TYPE_CALL, "13812345678");
        parse("15412345678", QrContentParser.PARSE_TYPE_TEXT, "15412345678");
        parse("1381234567", QrContentParser.PARSE_TYPE_TEXT, "1381234567");
        parse("hello", QrContentParser.PARSE_TYPE_TEXT, "hello");
    }
}
