/*
 * Builds a Gson whose numeric and boolean readers accept loosely typed JSON. createGson registers
 * one NumberAdapter per numeric type, in both primitive and boxed forms, plus two BooleanAdapters.
 * The primitive flag decides whether null or an empty string becomes 0 or false, or stays null.
 * Writing is unchanged: values go out as plain JSON numbers and booleans.
 */
package com.weltavia.wheat.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 生成容错的 Gson：服务器常把数字、布尔值写成字符串或空串，
 * 这里把 ""、null 当作默认值，"12"、"1.5" 转为数字，"1"/"true" 转为 true
 */
public class MyGsonBuilder {

    public Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // 基本类型缺省为 0/false，包装类型缺省为 null
        builder.registerTypeAdapter(int.class, new NumberAdapter(NumberAdapter.INT, true));
        builder.registerTypeAdapter(Integer.class, new NumberAdapter(NumberAdapter.INT, false));
        builder.registerTypeAdapter(long.class, new NumberAdapter(NumberAdapter.LONG, true));
        builder.registerTypeAdapter(Long.class, new NumberAdapter(NumberAdapter.LONG, false));
        builder.registerTypeAdapter(double.class, new NumberAdapter(NumberAdapter.DOUBLE, true));
        builder.registerTypeAdapter(Double.class, new NumberAdapter(NumberAdapter.DOUBLE, false));
        builder.registerTypeAdapter(float.class, new NumberAdapter(NumberAdapter.FLOAT, true));
        builder.registerTypeAdapter(Float.class, new NumberAdapter(NumberAdapter.FLOAT, false));
        builder.registerTypeAdapter(boolean.class, new BooleanAdapter(true));
        builder.registerTypeAdapter(Boolean.class, new BooleanAdapter(false));
        return builder.create();
    }

    /**
     * One class serves all four numeric types; type picks the parse path and the cast in convert.
     */
    private static class NumberAdapter extends TypeAdapter<Number> {
        static final int INT = 0;
        static final int LONG = 1;
        static final int DOUBLE = 2;
        static final int FLOAT = 3;
        private final int type;
        private final boolean primitive;

        NumberAdapter(int type, boolean primitive) {
            this.type = type;
            this.primitive = primitive;
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                // Primitive targets cannot hold null, so they get 0 of their own type; boxed
                // targets keep null.
                return primitive ? convert(0d) : null;
            }
            if (token == JsonToken.BOOLEAN) {
                // A JSON true becomes 1 and false becomes 0; for example, true read into an int
                // field yields 1.
                return convert(in.nextBoolean() ? 1d : 0d);
            }
            // nextString also consumes NUMBER tokens as text; an object or array here makes
            // JsonReader throw IllegalStateException.
            String text = in.nextString().trim();
            if (text.length() == 0) {
                return primitive ? convert(0d) : null;
            }
            try {
                switch (type) {
                    case INT:
                        // Exact parse first: "12" gives 12, while "1.5" or "1e3" throws and falls
                        // through to the double path below.
                        return Integer.valueOf(text);
                    case LONG:
                        return Long.valueOf(text);
                    default:
                        return convert(Double.parseDouble(text));
                }
            } catch (NumberFormatException e) {
                try {
                    // Fallback for decimal or exponent text: read into an int, "1.5" becomes 1 and
                    // "1e3" becomes 1000; an out-of-range "3000000000" saturates to 2147483647
                    // through the cast.
                    return convert(Double.parseDouble(text));
                } catch (NumberFormatException e2) {
                    // Text that is not a number at all, such as "abc", fails the whole read.
                    throw new JsonSyntaxException("not a number: " + text, e2);
                }
            }
        }

        /**
         * Narrowing casts truncate toward zero: -1.9 gives -1 for both int and long.
         */
        private Number convert(double value) {
            switch (type) {
                case INT:
                    return (int) value;
                case LONG:
                    return (long) value;
                case FLOAT:
                    return (float) value;
                default:
                    return value;
            }
        }
    }

    private static class BooleanAdapter extends TypeAdapter<Boolean> {
        private final boolean primitive;

        BooleanAdapter(boolean primitive) {
            this.primitive = primitive;
        }

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return primitive ? Boolean.FALSE : null;
            }
            if (token == JsonToken.BOOLEAN) {
                return in.nextBoolean();
            }
            if (token == JsonToken.NUMBER) {
                // Any non-zero number is true: 2 and 0.5 give true, and 0 gives false.
                return in.nextDouble() != 0;
            }
            String text = in.nextString().trim();
            // Case-insensitive "true" or exactly "1" give true; "", "yes" and "0" give false, even
            // for a boxed Boolean.
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
    }
}
