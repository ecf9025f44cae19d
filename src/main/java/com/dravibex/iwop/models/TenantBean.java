/*
 * Holds a tenant id and name read from JSON, defaulting to 0 and empty text, with a toString that
 * shows both.
 */
package com.dravibex.iwop.models;

import org.json.JSONObject;

import java.io.Serializable;

public class TenantBean implements Serializable {
    public long id;
    public String name;

    public TenantBean(JSONObject jo) {
        id = jo.optLong("id");
        name = jo.optString("name");
    }

    @Override
    public String toString() {
        return "TenantBean{id=" + id + ", name='" + name + "'}";
    }
}
