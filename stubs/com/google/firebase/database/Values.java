// Stand-in for the Firebase Realtime Database client (a server, not served by any registry): paths
// and the conversion of values into the tree and back. In the tree a node is a String, Boolean,
// Long, Double (whole numbers become Long, as after a trip through the server) or a TreeMap of
// children in key order; lists are stored as children "0", "1", ... and objects as the map of their
// getter properties and public fields. Reading converts to plain values, Map<String, T> or objects
// with a no-argument constructor, whose properties are set through setters or public fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private static final String INDEX = "0|-?[1-9]\\d{0,8}";

    /**
     * Integer-like keys first, in number order, then the other keys in string order.
     */
    static final Comparator<String> KEYS = (a, b) -> {
        boolean aIndex = a.matches(INDEX);
        boolean bIndex = b.matches(INDEX);
        if (aIndex && bIndex) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return aIndex ? -1 : bIndex ? 1 : a.compareTo(b);
    };

    private Values() {
    }

    static String join(String base, String path) {
        StringBuilder joined = new StringBuilder(base);
        for (String segment : path.split("/")) {
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path);
            }
            if (!segment.isEmpty()) {
                joined.append(joined.length() > 0 ? "/" : "").append(segment);
            }
        }
        return joined.toString();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    static boolean isPrefix(String prefix, String path) {
        return prefix.isEmpty() || path.equals(prefix) || path.startsWith(prefix + "/");
    }

    static Object at(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /**
     * A copy of node with value at the path; maps left empty disappear.
     */
    static Object with(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(KEYS);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = with(copy.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            copy.remove(segments[index]);
        } else {
            copy.put(segments[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid number: " + value);
            }
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof List) {
            Map<String, Object> indexed = new LinkedHashMap<>();
            for (Object item : (List<?>) value) {
                indexed.put(String.valueOf(indexed.size()), item);
            }
            value = indexed;
        }
        if (!(value instanceof Map)) {
            value = properties(value);
        }
        Map<String, Object> node = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            // Keys are checked only for being empty and for the characters / . # $ [ ]; the
            // library also rejects ASCII control characters in keys, which this stub lets through.
            if (!(entry.getKey() instanceof String) || ((String) entry.getKey()).matches("|.*[/.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid key: " + entry.getKey());
            }
            Object child = toTree(entry.getValue());
            if (child != null) {
                node.put((String) entry.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> properties = new TreeMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                Class<?> returns = method.getReturnType();
                int prefix = name.startsWith("get") ? 3
                        : name.startsWith("is") && (returns == boolean.class || returns == Boolean.class) ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && method.getParameterCount() == 0 && returns != void.class
                        && !name.equals("getClass") && !Modifier.isStatic(method.getModifiers()) && !method.isBridge()
                        && !method.isAnnotationPresent(Exclude.class)) {
                    method.setAccessible(true);
                    // The property name comes only from the getter name; the library also honours
                    // a @PropertyName annotation, which this stub never reads.
                    properties.put(decapitalize(name.substring(prefix)), method.invoke(bean));
                }
            }
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    field.setAccessible(true);
                    properties.put(field.getName(), field.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + bean.getClass().getName() + ": " + e);
        }
        if (properties.isEmpty()) {
            throw new DatabaseException("No properties to serialize found on " + bean.getClass().getName());
        }
        return properties;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Maps whose keys are all indexes, at least half of them used, read back as lists.
     */
    static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        boolean indexes = true;
        int max = -1;
        for (Object key : map.keySet()) {
            indexes &= ((String) key).matches("0|[1-9]\\d{0,8}");
            max = indexes ? Math.max(max, Integer.parseInt((String) key)) : max;
        }
        if (indexes && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                int index = Integer.parseInt((String) entry.getKey());
                while (list.size() <= index) {
                    list.add(null);
                }
                list.set(index, plain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            plain.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return plain;
    }

    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (c == Object.class) {
            return plain(value);
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? value instanceof String : value instanceof Boolean) {
                return value;
            }
            throw cannotConvert(value, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(value instanceof Number)) {
                throw cannotConvert(value, c);
            }
            Number number = (Number) value;
            // A Long outside the int range is cut to its low 32 bits here, whereas the library
            // throws a DatabaseException saying the value is out of the 32-bit integer range.
            if (c == int.class || c == Integer.class) return number.intValue();
            if (c == long.class || c == Long.class) return number.longValue();
            if (c == double.class || c == Double.class) return number.doubleValue();
            if (c == float.class || c == Float.class) return number.floatValue();
            if (c == Number.class) return number;
            throw cannotConvert(value, c);
        }
        if (Map.class.isAssignableFrom(c) && value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), valueType));
            }
            return map;
        }
        if (c.isAssignableFrom(List.class) && plain(value) instanceof List) {
            return plain(value);
        }
        if (!(value instanceof Map) || Map.class.isAssignableFrom(c)) {
            throw cannotConvert(value, c);
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                setProperty(bean, (String) entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + c.getName() + ": " + e);
        }
    }

    /**
     * Through the setter, else the public field; properties with neither are skipped.
     */
    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        // A key with neither a matching setter nor a public field is dropped without a word, where
        // the library logs a warning naming the missing setter or field.
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1 && !Modifier.isStatic(method.getModifiers())) {
                Object converted = convert(value, method.getGenericParameterTypes()[0]);
                if (converted != null || !method.getParameterTypes()[0].isPrimitive()) {
                    method.setAccessible(true);
                    method.invoke(bean, converted);
                }
                return;
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                Object converted = convert(value, field.getGenericType());
                if (converted != null || !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(bean, converted);
                }
            }
        }
    }

    private static DatabaseException cannotConvert(Object value, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + c.getName());
    }
}
