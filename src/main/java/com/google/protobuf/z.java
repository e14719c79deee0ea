package com.google.protobuf;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeSet;

/**
 * Prints a {@link MessageLite} as readable text by reflecting over its generated accessors.
 */
final class z {

    /**
     * Returns the text form of the message, preceded by a "# " header line.
     */
    static String a(MessageLite message, String pHeaderComment) {
        final StringBuilder tmp = new StringBuilder();
        tmp.append("# ").append(pHeaderComment);
        z.a(message, tmp, 0);
        return tmp.toString();
    }

    /**
     * Appends every set field of the message, indented by {@code ph} spaces.
     */
    static private void a(final MessageLite detailed, final StringBuilder t, final int ph) {
        Map<String, Method> getterMap = new HashMap<>();
        Map<String, Method> setterMap = new HashMap<>();
        // Getter names, sorted so the output order is stable
        TreeSet<String> privateGets = new TreeSet<>();
        // Only methods declared on the message's own class are scanned. Overloads share one map
        // key, so the method kept depends on reflection order.
        for (final Method m : detailed.getClass().getDeclaredMethods()) {
            setterMap.put(m.getName(), m);
            if (m.getParameterTypes().length == 0) {
                getterMap.put(m.getName(), m);
                if (m.getName().startsWith("get")) {
                    privateGets.add(m.getName());
                }
            }
        }

        for (String pn : privateGets) {
            String pm = pn.replaceFirst("get", "");
            // getList is excluded, and getFooOrBuilderList is kept out of the list branch so the
            // elements are printed only through getFooList.
            boolean ma = pm.endsWith("List") && !pm.endsWith("OrBuilderList") && !pm.equals("List");
            if (ma) {
                // getFooBarList gives pm "FooBarList" and mu "fooBar", which is printed as
                // foo_bar.
                String mu = pm.substring(0, 1).toLowerCase() + pm.substring(1, pm.length() - "List".length());
                // Repeated field
                Method im = getterMap.get(pn);
                // The return type must be exactly List; a getter declared with a subtype falls
                // through to the setter check.
                if (im != null && im.getReturnType().equals(List.class)) {
                    a(t, ph, a(mu), GeneratedMessageLite.invokeOrDie(im, detailed));
                    continue;
                }
            }

            ma = pm.endsWith("Map") && !pm.equals("Map");
            if (ma) {
                String mu = pm.substring(0, 1).toLowerCase() + pm.substring(1, pm.length() - "Map".length());
                // Map field
                Method im = getterMap.get(pn);
                // Deprecated or non-public map getters fall through to the setter check.
                if (im != null && im.getReturnType().equals(Map.class)
                        && !im.isAnnotationPresent(Deprecated.class)
                        && Modifier.isPublic(im.getModifiers())) {
                    a(t, ph, a(mu), GeneratedMessageLite.invokeOrDie(im, detailed));
                    continue;
                }
            }

            // Only real fields have a setter
            Method smm = setterMap.get("set" + pm);
            if (smm == null) {
                continue;
            } else if (pm.endsWith("Bytes") && getterMap.containsKey("get"
                    + pm.substring(0, pm.length() - "Bytes".length()))) {
                // Bytes view of a string field that is printed through its own getter
                continue;
            }

            String mu = pm.substring(0, 1).toLowerCase() + pm.substring(1);

            Method im = getterMap.get("get" + pm);
            Method hm = getterMap.get("has" + pm);
            if (im == null) {
                continue;
            }

            Object o = GeneratedMessageLite.invokeOrDie(im, detailed);
            if (hm == null) {
                // Without a has-method, a field is printed only when it differs from its default
                if (!a(o)) {
                    a(t, ph, a(mu), o);
                }
            } else if ((Boolean) GeneratedMessageLite.invokeOrDie(hm, detailed)) {
                a(t, ph, a(mu), o);
            }
        }

        // Extensions are printed by field number in brackets, for example "[5]".
        if (detailed instanceof GeneratedMessageLite.ExtendableMessage) {
            @SuppressWarnings("unchecked") final Iterator<Entry<GeneratedMessageLite.a, Object>> iter =
                    ((GeneratedMessageLite.ExtendableMessage) detailed).extensions.g();
            while (iter.hasNext()) {
                final Entry<GeneratedMessageLite.a, Object> ext = iter.next();
                a(t, ph, "[" + ext.getKey().getNumber() + "]", ext.getValue());
            }
        }
        // The cast requires every message printed here to be a GeneratedMessageLite. Unknown
        // fields always come after regular fields and extensions.
        if (((GeneratedMessageLite) detailed).unknownFields != null) {
            ((GeneratedMessageLite) detailed).unknownFields.printWithIndent(t, ph);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean a(final Object o) {
        if (o instanceof Boolean) {
            return !((Boolean) o).booleanValue();
        } else if (o instanceof Integer) {
            return ((Integer) o).intValue() == 0;
        } else if (o instanceof Long) {
            return ((Long) o).longValue() == 0L;
        } else if (o instanceof Float) {
            return ((Float) o).floatValue() == 0f;
        } else if (o instanceof Double) {
            return ((Double) o).doubleValue() == 0d;
        } else if (o instanceof String) {
            return o.equals("");
        } else if (o instanceof ByteString) {
            return o.equals(ByteString.EMPTY);
        } else if (o instanceof MessageLite) {
            // This is an identity check, so a separate instance with default contents still counts
            // as set.
            return o == ((MessageLite) o).getDefaultInstanceForType();
        } else if (o instanceof java.lang.Enum) {
            return ((java.lang.Enum) o).ordinal() == 0;
        }
        return false;
    }

    /**
     * Appends one field. Lists and maps are expanded into one entry per element.
     */
    static final void a(
            final StringBuilder t,
            final int ph,
            final String name, final Object pt) {
        // Each element is printed under the field name. An empty list or map prints nothing.
        if (pt instanceof List) {
            @SuppressWarnings("unchecked") final List<Object> eachPt = (List<Object>) pt;
            for (final Object aPt : eachPt) {
                a(t, ph, name, aPt);
            }
            return;
        } else if (pt instanceof Map) {
            @SuppressWarnings("unchecked") final Map<Object, Object> eachPt = (Map<Object, Object>) pt;
            for (final Map.Entry<Object, Object> aPt : eachPt.entrySet()) {
                // Each entry is printed by the Entry branch as a block with key and value.
                a(t, ph, name, aPt);
            }
            return;
        }

        // Every field starts on a new line, so the header is followed by "\nfield: value".
        t.append('\n');
        for (int i = 0; i < ph; i++) {
            t.append(' ');
        }
        t.append(name);
        if (pt instanceof String) {
            t.append(": \"");
            t.append(ap.a((String) pt));
            t.append('\"');
        } else if (pt instanceof ByteString) {
            t.append(": \"");
            t.append(ap.a((ByteString) pt));
            t.append('\"');
        } else if (pt instanceof GeneratedMessageLite) {
            t.append(" {");
            // Nested fields are indented two more spaces, and the closing brace goes back to this
            // field's indent.
            a((GeneratedMessageLite) pt, t, ph + 2);
            t.append("\n");
            for (int i = 0; i < ph; i++) {
                t.append(' ');
            }
            t.append("}");
        } else if (pt instanceof Entry) {
            t.append(" {");
            @SuppressWarnings("unchecked") final Entry<Object, Object> entry = (Entry<Object, Object>) pt;
            a(t, ph + 2, "key", entry.getKey());
            a(t, ph + 2, "value", entry.getValue());
            t.append("\n");
            for (int i = 0; i < ph; i++) {
                t.append(' ');
            }
            t.append("}");

        } else {
            t.append(": ");
            t.append(pt.toString());
        }
    }

    /**
     * Converts {@code fooBar} to {@code foo_bar}.
     */
    private static final String a(String camelCase) {
        // "FooBar" becomes "_foo_bar" and "fooURL" becomes "foo_u_r_l", because every capital gets
        // an underscore.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < camelCase.length(); i++) {
            char ch = camelCase.charAt(i);
            if (Character.isUpperCase(ch)) {
                result.append("_");
            }
            result.append(Character.toLowerCase(ch));
        }
        return result.toString();
    }
}
