/*
 * Renders a protobuf lite message as indented text by reflecting over its generated methods. The
 * two-argument a starts a buffer with a header and hands it to printMessage. printMessage finds
 * fields from getter names, filters them by setter, has-method or default value, and passes each
 * name and value to the four-argument a. That method expands lists and maps element by element and
 * calls printMessage again for nested messages with two more spaces of indent, so one
 * StringBuilder is shared across the whole recursion. Extensions and unknown fields are appended
 * after the regular fields.
 */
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
 * The AMap location SDK's own protobuf classes call it as {@code z.a}, so those names stay.
 */
final class z {

    /**
     * Returns the text form of the message, preceded by a "# " header line.
     */
    static String a(MessageLite message, String headerComment) {
        final StringBuilder buffer = new StringBuilder();
        // No newline follows the header; each field entry written by the four-argument a begins
        // with '\n', so the first field still starts on its own line.
        buffer.append("# ").append(headerComment);
        printMessage(message, buffer, 0);
        return buffer.toString();
    }

    /**
     * Appends every set field of the message, indented by {@code indent} spaces.
     */
    static private void printMessage(
            final MessageLite message, final StringBuilder buffer, final int indent) {
        // getterMap holds only zero-argument methods, while methodMap holds every declared method
        // by name. Overloads sharing a name overwrite each other, so the one reached last in
        // getDeclaredMethods wins.
        Map<String, Method> getterMap = new HashMap<>();
        Map<String, Method> methodMap = new HashMap<>();
        // Getter names, sorted so the output order is stable
        TreeSet<String> getterNames = new TreeSet<>();
        // getDeclaredMethods returns only methods declared by the concrete message class, not
        // inherited ones.
        for (final Method m : message.getClass().getDeclaredMethods()) {
            methodMap.put(m.getName(), m);
            if (m.getParameterTypes().length == 0) {
                getterMap.put(m.getName(), m);
                if (m.getName().startsWith("get")) {
                    getterNames.add(m.getName());
                }
            }
        }

        for (String getterName : getterNames) {
            // replaceFirst treats "get" as a regex with no special characters, so it strips the
            // leading prefix, since every name here starts with "get".
            String suffix = getterName.replaceFirst("get", "");
            // Excludes the OrBuilderList views and a bare getList, which would leave an empty
            // field name.
            boolean isCollection = suffix.endsWith("List") && !suffix.endsWith("OrBuilderList")
                    && !suffix.equals("List");
            if (isCollection) {
                // getFooBarList gives suffix "FooBarList" and fieldName "fooBar", which is printed
                // as foo_bar.
                String fieldName = suffix.substring(0, 1).toLowerCase()
                        + suffix.substring(1, suffix.length() - "List".length());
                // Repeated field
                Method getter = getterMap.get(getterName);
                // A getter whose return type is not exactly List is not skipped: it falls through
                // to the map and scalar checks below.
                if (getter != null && getter.getReturnType().equals(List.class)) {
                    a(buffer, indent, toSnakeCase(fieldName),
                            GeneratedMessageLite.invokeOrDie(getter, message));
                    continue;
                }
            }

            // Same suffix rule for maps: getFooBarMap gives fieldName "fooBar".
            isCollection = suffix.endsWith("Map") && !suffix.equals("Map");
            if (isCollection) {
                String fieldName = suffix.substring(0, 1).toLowerCase()
                        + suffix.substring(1, suffix.length() - "Map".length());
                // Map field
                Method getter = getterMap.get(getterName);
                // Only public, non-deprecated getters returning exactly Map are printed here; any
                // other getter falls through to the setter check.
                if (getter != null && getter.getReturnType().equals(Map.class)
                        && !getter.isAnnotationPresent(Deprecated.class)
                        && Modifier.isPublic(getter.getModifiers())) {
                    a(buffer, indent, toSnakeCase(fieldName),
                            GeneratedMessageLite.invokeOrDie(getter, message));
                    continue;
                }
            }

            // Only real fields have a setter
            Method setter = methodMap.get("set" + suffix);
            // Getters with no matching declared set method are skipped, so zero-argument methods
            // that are not field accessors produce no output.
            if (setter == null) {
                continue;
            } else if (suffix.endsWith("Bytes") && getterMap.containsKey("get"
                    + suffix.substring(0, suffix.length() - "Bytes".length()))) {
                // Bytes view of a string field that is printed through its own getter
                continue;
            }

            // Suffix "FooBar" gives "fooBar", which toSnakeCase turns into foo_bar.
            String fieldName = suffix.substring(0, 1).toLowerCase() + suffix.substring(1);

            Method getter = getterMap.get("get" + suffix);
            Method hasMethod = getterMap.get("has" + suffix);
            if (getter == null) {
                continue;
            }

            // The value is read before presence is checked, so the getter runs even for unset
            // fields.
            Object value = GeneratedMessageLite.invokeOrDie(getter, message);
            // With no has-method there is no presence information, so the value itself decides
            // whether the field appears.
            if (hasMethod == null) {
                // Without a has-method, a field is printed only when it differs from its default
                if (!isDefaultValue(value)) {
                    a(buffer, indent, toSnakeCase(fieldName), value);
                }
            } else if ((Boolean) GeneratedMessageLite.invokeOrDie(hasMethod, message)) {
                // When the has-method reports true, the field is printed even if its value equals
                // the default.
                a(buffer, indent, toSnakeCase(fieldName), value);
            }
        }

        // Extensions carry no field name here, so each is labelled by its number in brackets, e.g.
        // "[100]".
        if (message instanceof GeneratedMessageLite.ExtendableMessage) {
            @SuppressWarnings("unchecked") final Iterator<Entry<GeneratedMessageLite.a, Object>> iter =
                    ((GeneratedMessageLite.ExtendableMessage) message).extensions.g();
            while (iter.hasNext()) {
                final Entry<GeneratedMessageLite.a, Object> ext = iter.next();
                a(buffer, indent, "[" + ext.getKey().getNumber() + "]", ext.getValue());
            }
        }
        // Unknown fields go last, at the same indent as the known fields.
        if (((GeneratedMessageLite) message).unknownFields != null) {
            ((GeneratedMessageLite) message).unknownFields.printWithIndent(buffer, indent);
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean isDefaultValue(final Object o) {
        // Floats and doubles use ==, so -0.0 counts as default and NaN never does. A message
        // counts as default only if it is the default instance itself, so an equal but separate
        // empty message is still printed. Types not listed return false and are always printed.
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
            final StringBuilder buffer,
            final int indent,
            final String name, final Object value) {
        // Each element is written under the same name, so a repeated field holding [1, 2] gives
        // two lines, "name: 1" and "name: 2"; an empty list writes nothing.
        if (value instanceof List) {
            @SuppressWarnings("unchecked") final List<Object> list = (List<Object>) value;
            for (final Object element : list) {
                a(buffer, indent, name, element);
            }
            return;
        } else if (value instanceof Map) {
            // Each map entry is passed on as an Entry and comes out as a nested block with key and
            // value lines.
            @SuppressWarnings("unchecked") final Map<Object, Object> map = (Map<Object, Object>) value;
            for (final Map.Entry<Object, Object> entry : map.entrySet()) {
                a(buffer, indent, name, entry);
            }
            return;
        }

        // Every scalar or block starts on a new line indented by indent spaces.
        buffer.append('\n');
        for (int i = 0; i < indent; i++) {
            buffer.append(' ');
        }
        buffer.append(name);
        if (value instanceof String) {
            buffer.append(": \"");
            buffer.append(ap.a((String) value));
            buffer.append('\"');
        } else if (value instanceof ByteString) {
            buffer.append(": \"");
            buffer.append(ap.a((ByteString) value));
            buffer.append('\"');
        } else if (value instanceof GeneratedMessageLite) {
            buffer.append(" {");
            // Nested fields are indented two more spaces, and the closing brace goes on its own
            // line at the outer indent.
            printMessage((GeneratedMessageLite) value, buffer, indent + 2);
            buffer.append("\n");
            for (int i = 0; i < indent; i++) {
                buffer.append(' ');
            }
            buffer.append("}");
        } else if (value instanceof Entry) {
            buffer.append(" {");
            @SuppressWarnings("unchecked") final Entry<Object, Object> entry = (Entry<Object, Object>) value;
            // The key is written before the value, each at indent + 2 inside the braces.
            a(buffer, indent + 2, "key", entry.getKey());
            a(buffer, indent + 2, "value", entry.getValue());
            buffer.append("\n");
            for (int i = 0; i < indent; i++) {
                buffer.append(' ');
            }
            buffer.append("}");

        } else {
            // Numbers, booleans and enums fall through here and print via toString.
            buffer.append(": ");
            buffer.append(value.toString());
        }
    }

    /**
     * Converts {@code fooBar} to {@code foo_bar}.
     */
    private static final String toSnakeCase(String camelCase) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < camelCase.length(); i++) {
            char ch = camelCase.charAt(i);
            // An underscore goes before every uppercase letter, so "fooBar" becomes "foo_bar" and
            // "urlID" becomes "url_i_d".
            if (Character.isUpperCase(ch)) {
                result.append("_");
            }
            result.append(Character.toLowerCase(ch));
        }
        return result.toString();
    }
}
