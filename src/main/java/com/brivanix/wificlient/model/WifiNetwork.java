/*
 * Network record with identity fields, saved and connected flags, tags and ApInfo entries.
 */
package com.brivanix.wificlient.model;

import java.util.List;

public final class WifiNetwork extends BaseModel {
    public boolean connected;
    public List<ApInfo> entries;
    public String id;
    public String key;
    public String name;
    public boolean saved;
    public List<String> tags;

    @Override
    public final String toString() {
        // Prints only name and id with full-width colons; null fields show as "null".
        return "  name："+name+"  id："+id;
    }
}
