/*
 * Turns each JSON object element of an array into a T through a parser callback supplied by the
 * caller, keeping array order.
 */
package com.dravibex.iwop.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonArrayParser<T> {

    public List<T> parasToObjects(JSONArray array, JsonObjectParseIt<T> parser) {
        List<T> list = new ArrayList<>();
        // A null array gives an empty list rather than null.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jb = array.optJSONObject(i);
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array.
            if (jb != null) {
                list.add(parser.parasJsonObject(jb));
            }
        }
        return list;
    }

    public interface JsonObjectParseIt<T> {
        T parasJsonObject(JSONObject jb);
    }
}
