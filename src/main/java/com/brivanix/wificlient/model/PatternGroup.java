/*
 * Pairs an integer id with compiled regex patterns; the constructor starts an empty mutable list
 * for callers to fill.
 */
package com.brivanix.wificlient.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class PatternGroup {
    public int id;
    public List<Pattern> patterns;

    public PatternGroup(int id) {
        this.id = id;
        this.patterns = new ArrayList<>();
    }
}
