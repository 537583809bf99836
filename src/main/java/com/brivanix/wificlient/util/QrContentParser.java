/*
 * Classifies scanned QR text by trying regular-expression rules in descending priority. It returns
 * the first match's type and first captured group, or the whole text as plain text when no rule
 * matches. A rule flagged for base64 decodes its capture and restarts matching on the decoded
 * text, so wrapped content is classified by what it holds. Wi-Fi results are also split into
 * key/value pairs from semicolon-separated key:value fields.
 */
package com.brivanix.wificlient.util;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二维码扫描(自动分析链接等)
 *
 */
public final class QrContentParser {
    /**
     * 识别类型：无类型(普通文本)
     */
    public static final int PARSE_TYPE_TEXT     = 100;
    /**
     * 识别类型：URL
     */
    public static final int PARSE_TYPE_URL      = 2;
    /**
     * 识别类型：WiFi连接信息
     */
    public static final int PARSE_TYPE_WIFI     = 1;
    /**
     * 识别类型：TEL
     */
    public static final int PARSE_TYPE_CALL     = 3;
    /**
     * 识别类型：SMS
     */
    public static final int PARSE_TYPE_SMS      = 4;
    /**
     * 识别类型：EMAIL
     */
    public static final int PARSE_TYPE_EMAIL    = 5;
    /**
     * 识别类型：GOOGLE PLAY URL
     */
    public static final int PARSE_TYPE_GOOGLEPLAY    = 6;

    /**
     * One recognition rule. The pattern's first capture group becomes the result value, and
     * base64Flag 1 marks a capture that must be decoded and parsed again.
     */
    private static final class ParseRule {
        public ParseRule(int resultType, int priority, String pattern, int flag) {
            this.resultType = resultType;
            this.priority = priority;
            this.pattern = pattern;
            this.base64Flag = flag;
        }

        /** 优先级，数字越大优先级越高 */
        public int priority;
        
        /** 正则表达式 */
        public String pattern;
        
        /** base64 解码标志 */
        public int base64Flag;
        
        /** 解析类型 （分析后确立的类型）*/
        public int resultType;
    }//ParseRule

    /**
     * 规则排序
     * 
     * 按照 ParseRule.priority 从大到小排序
     */
    private static final class RulePriorityComparator implements Comparator{
        @Override
        public int compare(Object r1, Object r2) {
            // Subtracting r1's priority from r2's gives descending order: priority 1 sorts first,
            // then 0, and -100 last.
            return (((ParseRule) r2).priority - ((ParseRule) r1).priority);
        }
    }//RulePriorityComparator

    /**
     * 识别结果类
     *
     */
    public static final class ParseResult {
        /**
         * type holds one of the PARSE_TYPE constants. values is set only for Wi-Fi results, and
         * toString then prints it in place of value.
         */
        public int type;
        public String value;
        public Map<String, String> values;

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer();
            sb.append("TYPE:").append(type);
            sb.append("\n");
            if (null == values) {
                sb.append("VALUE:").append(value)
                .append("\n");
            } else {
                sb.append("VALUES:\n");
                final Set<Entry<String, String>> entries = values.entrySet();
            
                for (Entry<String,String> entry: entries) {
                    sb.append("\t").append(entry.getKey())
                      .append(":").append(entry.getValue());
                    sb.append("\n");
                } 
            }
            return sb.toString();
        }
    }//ParseResult

    /**
     * Built and sorted once in the static block. Collections.sort is stable, so rules of equal
     * priority keep the order in which they were added.
     */
    private static List<ParseRule> rules = new ArrayList<ParseRule>();
    static {
        rules.add(new ParseRule(PARSE_TYPE_WIFI,        0, "WIFI:(.*)", 0));
        rules.add(new ParseRule(PARSE_TYPE_GOOGLEPLAY,  0, "(market://.*)", 0));
        rules.add(new ParseRule(PARSE_TYPE_CALL,        0, "tel:(.*)", 0));
        rules.add(new ParseRule(PARSE_TYPE_SMS,         0, "smsto:(.*)", 0));
        rules.add(new ParseRule(PARSE_TYPE_EMAIL,       0, "mailto:(.*)", 0));
        // This is the only rule with priority 1 and base64 flag 1, so it is tried first, and its
        // capture is decoded and parsed again.
        rules.add(new ParseRule(PARSE_TYPE_WIFI,        1, 
                "http://www\\.360\\.cn/wifi/mobile/app_scan.html\\?t=360wifi&d=(.*)", 1));
        rules.add(new ParseRule(PARSE_TYPE_URL,         0, "([a-zA-z]+://[^\\s]*)", 0));
        // Priority -100 puts this rule last. Anchored with ^ and $, it matches only text that is
        // exactly 11 digits with one of these prefixes, for example 13 followed by nine more
        // digits.
        rules.add(new ParseRule(PARSE_TYPE_CALL,    -100,   
                "(^(?:(?:13[0-9])|(?:15[^4,\\D])|(?:18[0,2,3,5-9])|(?:14[5,7])|(?:17[0]))\\d{8}$)", 0));
        // 进行优先级排序
        Collections.sort(rules, new RulePriorityComparator());
    }
    
    /**
     * 识别二维码内容并进行解析
     *
     * @param data 二维码内容
     * @return 识别结果
     */
    public static ParseResult parse(String data) {
        ParseResult ret = null;
        parseLoop:
        while (true) {
            ret = new ParseResult();
            ret.type = PARSE_TYPE_TEXT;
            ret.value = data;
            
            for (ParseRule rule : rules) {
                Pattern pattern = Pattern.compile(rule.pattern);
                Matcher matcher = pattern.matcher(data);
        
                // find() searches anywhere in the text, so apart from the anchored number rule, a
                // prefix such as tel: need not start the string.
                if (matcher.find()) {
                    ret.type = rule.resultType;
                    ret.value = matcher.group(1);
                    
                    if (1 == rule.base64Flag) {
                        // 对内容进行 base64 解码后重新识别
                        byte [] raw;
                        try {
                            // Decoding uses NO_WRAP, and input that is not valid base64 makes
                            // decode throw IllegalArgumentException.
                            raw = Base64.decode(ret.value, Base64.NO_WRAP);
                        } catch (IllegalArgumentException e) {
                            // Not base64: the scanned content is plain text.
                            ret.type = PARSE_TYPE_TEXT;
                            ret.value = data;
                            return ret;
                        }
                        // Decoded bytes are read with the platform default charset.
                        data = new String(raw);
                        
                        // Restarts the outer loop with a fresh result and the decoded text as
                        // input, so the decoded text is checked against every rule from the top
                        // again.
                        continue parseLoop;
                    } else {
                        // 自动分析
                        switch (ret.type) {
                            case PARSE_TYPE_WIFI:
                                // 连接网络
                                String [] fields = ret.value.split(";");
                                if (fields != null && fields.length > 0) {
                                    ret.values = new HashMap<String, String>();
                                    for (String field : fields) {
                                        if (field == null || field.equals("")) {
                                            continue;
                                        }
                                        
                                        // Only the first colon ends the key, so a value may hold colons.
                                        String [] pair = field.split(":", 2);
                                        if (pair == null || pair.length != 2 || pair[1].length() == 0) {
                                            continue;
                                        }
                                        
                                        ret.values.put(pair[0].trim(), pair[1].trim());
                                    }//for
                                }//if
                            
                            // Other matched types return with only type and value set.
                            default :
                        }//switch
                        return ret;
                    }//else
                }//if
            }//for
            
            // Reached when no rule matches. The result stays plain text holding the current input,
            // which after a base64 round is the decoded text.
            return ret;
        }//while
    }//parse(String data)

}
