/*
 * Enabled flag with blacklist and whitelist string lists; nothing here initializes the lists.
 */
package com.brivanix.wificlient.model;

import java.util.List;

public final class FilterConfig extends BaseModel {
    public boolean enabled;
    public List<String> blacklist;
    public List<String> whitelist;
}
