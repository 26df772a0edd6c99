/*
 * Checks the generated R classes by reflection. App ids must carry 0x7f as their top byte, and
 * each nested class must have one distinct type byte. The two library R classes must mirror the
 * app's classes, names and values. Each styleable index must pick its attribute out of an
 * ascending table. `tables` flattens an R class into sorted maps from nested class name to field
 * name to static value, and every test works on those maps.
 */
package com.welvirio.deliveryplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class RTest {
    /**
     * Only the styleable test walks all three classes; the library test lists the two libraries
     * itself.
     */
    private static final Class<?>[] ALL_R = {
        R.class, com.google.android.gms.maps.R.class, com.google.android.gms.base.R.class
    };

    /** Each nested class of an R, by simple name, to its fields by name and value. */
    private static Map<String, Map<String, Object>> tables(Class<?> r) throws IllegalAccessException {
        // `TreeMap` keeps names sorted, so iteration order, and with it which field sets the type
        // byte, does not depend on reflection order.
        Map<String, Map<String, Object>> tables = new TreeMap<>();
        for (Class<?> nested : r.getDeclaredClasses()) {
            Map<String, Object> fields = new TreeMap<>();
            for (Field field : nested.getDeclaredFields()) {
                // `get(null)` reads the static value, boxed as `Integer` or held as `int[]`.
                fields.put(field.getName(), field.get(null));
            }
            tables.put(nested.getSimpleName(), fields);
        }
        return tables;
    }

    @Test
    void appIdsCarryThePackageByteAndOneTypeBytePerClass() throws IllegalAccessException {
        Map<String, Map<String, Object>> tables = tables(R.class);
        // Styleable holds indexes and arrays rather than ids, so it is left out of the id checks.
        tables.remove("styleable");
        Set<Integer> typeBytes = new HashSet<>();
        for (Map.Entry<String, Map<String, Object>> table : tables.entrySet()) {
            String type = table.getKey();
            Map<Integer, String> seen = new HashMap<>();
            // -1 means no field seen yet; the first field's bits 16 to 23 set the byte the rest
            // must match, so 0x7f0b0001 gives 0x0b.
            int typeByte = -1;
            for (Map.Entry<String, Object> field : table.getValue().entrySet()) {
                String where = type + "." + field.getKey();
                int id = (Integer) field.getValue();
                // `>>> 24` keeps only the top byte, 0x7f for 0x7f0b0001.
                assertEquals(0x7f, id >>> 24, where + " is not in the app package");
                if (typeByte < 0) {
                    typeByte = (id >> 16) & 0xff;
                }
                assertEquals(typeByte, (id >> 16) & 0xff, where + " has another type byte than its class");
                // `put` returns the name already stored for this id, so two fields sharing an id
                // fail with both names.
                String other = seen.put(id, field.getKey());
                assertNull(other, where + " has the same id as " + type + "." + other);
            }
            // `add` is false when an earlier class took this byte; a class with no fields keeps
            // -1, so two empty classes also fail here.
            assertTrue(typeBytes.add(typeByte), type + " shares its type byte with another class");
        }
    }

    @Test
    void libraryRClassesHoldTheAppIds() throws IllegalAccessException {
        Map<String, Map<String, Object>> app = tables(R.class);
        for (Class<?> library : new Class<?>[] {com.google.android.gms.maps.R.class, com.google.android.gms.base.R.class}) {
            Map<String, Map<String, Object>> tables = tables(library);
            // Matching class names first means `tables.get(type)` below is never null.
            assertEquals(app.keySet(), tables.keySet(), library.getName() + " nested classes");
            for (String type : app.keySet()) {
                Map<String, Object> expected = app.get(type);
                Map<String, Object> actual = tables.get(type);
                assertEquals(expected.keySet(), actual.keySet(), library.getName() + "." + type + " names");
                for (String name : expected.keySet()) {
                    String where = library.getName() + "." + type + "." + name;
                    // Arrays are compared element by element, since `equals` on arrays only
                    // compares identity.
                    if (expected.get(name) instanceof int[] table) {
                        assertArrayEquals(table, (int[]) actual.get(name), where);
                    } else {
                        assertEquals(expected.get(name), actual.get(name), where);
                    }
                }
            }
        }
    }

    @Test
    void styleableIndexesPointAtTheirAttributesInSortedTables() throws IllegalAccessException {
        for (Class<?> r : ALL_R) {
            Map<String, Map<String, Object>> all = tables(r);
            Map<String, Object> attrs = all.get("attr");
            Map<String, int[]> arrays = new HashMap<>();
            // Only `int[]` entries are tables; `Integer` entries are the indexes checked below.
            all.get("styleable").forEach((name, value) -> {
                if (value instanceof int[] table) {
                    arrays.put(name, table);
                }
            });
            arrays.forEach((name, table) -> {
                // Strictly ascending, so a repeated attribute id also fails.
                for (int i = 1; i < table.length; i++) {
                    assertTrue(table[i - 1] < table[i], r.getName() + " styleable." + name + " is not ascending at " + i);
                }
            });
            for (Map.Entry<String, Object> field : all.get("styleable").entrySet()) {
                if (!(field.getValue() instanceof Integer index)) {
                    continue;
                }
                String where = r.getName() + " styleable." + field.getKey();
                // The longest table name that prefixes the field with an underscore wins, so with
                // tables `Foo` and `Foo_Bar` the field `Foo_Bar_x` belongs to `Foo_Bar`.
                String tableName = arrays.keySet().stream()
                        .filter(name -> field.getKey().startsWith(name + "_"))
                        .max((a, b) -> a.length() - b.length())
                        .orElseThrow(() -> new AssertionError(where + " names no table"));
                int[] table = arrays.get(tableName);
                assertTrue(index >= 0 && index < table.length, where + " = " + index + " is outside " + tableName);
                // What follows the table name and its underscore is the attribute name.
                String attr = field.getKey().substring(tableName.length() + 1);
                // Names starting `android_` are only range-checked, not looked up in `attr`.
                if (!attr.startsWith("android_")) {
                    assertTrue(attrs.containsKey(attr), where + " names no attr." + attr);
                    // The table slot at this index must hold exactly the id of the attribute the
                    // field names.
                    assertEquals(attrs.get(attr), table[index], where + " points at another attribute");
                }
            }
        }
    }
}
