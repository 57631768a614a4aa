/*
 * Holds one fixed JSON array literal as test data; the pieces are all literals, so the
 * concatenation folds into a single compile-time constant and costs nothing at runtime.
 */
package com.fenlevia.fmartandroid;

public class TestData {

    /**
     * Ten objects with ids "1" to "10"; each x equals its id, every y is "0", and t is "0" for all
     * but the last, whose t is "1". Every value, numbers included, is a JSON string, so a parser
     * that fills numeric fields has to convert them.
     */
    public static final String MapData = "[{\n" +
            "      \"id\": \"1\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"1\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"2\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"2\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"3\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"3\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"4\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"4\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"5\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"5\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"6\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"6\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"7\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"7\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"8\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"8\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"9\",\n" +
            "      \"t\": \"0\",\n" +
            "      \"x\": \"9\",\n" +
            "      \"y\": \"0\"\n" +
            "    }, {\n" +
            "      \"id\": \"10\",\n" +
            "      \"t\": \"1\",\n" +
            "      \"x\": \"10\",\n" +
            "      \"y\": \"0\"\n" +
            "    }]";


}
