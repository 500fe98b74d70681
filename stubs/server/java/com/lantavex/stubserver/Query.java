// Stand-in for the app's REST server (the real one can't be had here): how a list answer goes through the
// request's `filter`, `sort` and `Pagination` headers, on dotted paths of the JSON items.
package com.lantavex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Query {
    private Query() {
    }

    /** Filter, then sort (key order = priority), then page (page counts from 0); an absent header skips its step. */
    static JsonArray run(List<JsonObject> items, String filter, String sort, String pagination) {
        JsonObject f = filter == null ? null : header(filter, "filter");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            if (f == null || matches(item, f)) out.add(item);
        }
        if (sort != null) out.sort(comparator(header(sort, "sort")));
        if (pagination != null) {
            JsonObject p = header(pagination, "Pagination");
            int size = p.get("size").getAsInt();
            int from = Math.min(out.size(), p.get("page").getAsInt() * size);
            out = out.subList(from, Math.min(out.size(), from + size));
        }
        JsonArray array = new JsonArray();
        for (JsonObject item : out) array.add(item);
        return array;
    }

    private static JsonObject header(String value, String name) {
        try {
            return JsonParser.parseString(value).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Store.Fail(400, "The " + name + " header is not valid JSON.");
        }
    }

    /** Every clause must hold: bool.must (AND), equals, less_than (instants or numbers), Contains (case-insensitive). */
    static boolean matches(JsonElement item, JsonObject filter) {
        for (Map.Entry<String, JsonElement> clause : filter.entrySet()) {
            String op = clause.getKey().toLowerCase(Locale.ROOT);
            if (op.equals("bool")) {
                JsonObject bool = clause.getValue().getAsJsonObject();
                if (bool.has("must")) {
                    for (JsonElement must : bool.getAsJsonArray("must")) {
                        if (!matches(item, must.getAsJsonObject())) return false;
                    }
                }
                continue;
            }
            if (!op.equals("equals") && !op.equals("less_than") && !op.equals("contains")) {
                throw new Store.Fail(400, "Unknown filter '" + clause.getKey() + "'.");
            }
            for (Map.Entry<String, JsonElement> term : clause.getValue().getAsJsonObject().entrySet()) {
                boolean any = false;
                // A list along the path matches if any of its elements does.
                for (JsonElement value : values(item, term.getKey())) {
                    any |= test(op, value, term.getValue());
                }
                if (!any) return false;
            }
        }
        return true;
    }

    private static boolean test(String op, JsonElement value, JsonElement wanted) {
        if (!value.isJsonPrimitive() || !wanted.isJsonPrimitive()) return false;
        JsonPrimitive v = value.getAsJsonPrimitive(), w = wanted.getAsJsonPrimitive();
        switch (op) {
            case "equals":
                return v.equals(w) || v.getAsString().equals(w.getAsString());
            case "less_than":
                if (v.isNumber() && w.isNumber()) return v.getAsDouble() < w.getAsDouble();
                Instant a = instant(v.getAsString()), b = instant(w.getAsString());
                return a != null && b != null && a.isBefore(b);
            default:
                return v.getAsString().toLowerCase(Locale.ROOT).contains(w.getAsString().toLowerCase(Locale.ROOT));
        }
    }

    static Instant instant(String iso) {
        try {
            return Instant.parse(iso);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static List<JsonElement> values(JsonElement item, String path) {
        List<JsonElement> out = new ArrayList<>();
        collect(item, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(JsonElement e, String[] path, int i, List<JsonElement> out) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonArray()) {
            for (JsonElement element : e.getAsJsonArray()) collect(element, path, i, out);
        } else if (i == path.length) {
            out.add(e);
        } else if (e.isJsonObject()) {
            collect(e.getAsJsonObject().get(path[i]), path, i + 1, out);
        }
    }

    private static Comparator<JsonObject> comparator(JsonObject sort) {
        Comparator<JsonObject> result = (a, b) -> 0;
        for (Map.Entry<String, JsonElement> key : sort.entrySet()) {
            String path = key.getKey();
            Comparator<JsonObject> byKey = (a, b) -> compare(first(a, path), first(b, path));
            boolean descending = key.getValue().getAsString().toLowerCase(Locale.ROOT).startsWith("desc");
            result = result.thenComparing(descending ? byKey.reversed() : byKey);
        }
        return result;
    }

    private static JsonElement first(JsonObject item, String path) {
        List<JsonElement> found = values(item, path);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Missing values sort after present ones; numbers by value, booleans false first, the rest as text ignoring case. */
    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
            if (x.isNumber() && y.isNumber()) return Double.compare(x.getAsDouble(), y.getAsDouble());
            if (x.isBoolean() && y.isBoolean()) return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
            return x.getAsString().compareToIgnoreCase(y.getAsString());
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
