/*
 * Checks that resource ids stay pinned across three sources: the R.java classes, the stable-ids
 * file given to aapt2, and the ids aapt2 reports it emitted. readIds and readR produce maps keyed
 * the same way ("type/name" to id), so the maps compare directly. The test reads
 * target/aapt/emitted-ids.txt, so it needs a build that has written that file.
 */
package com.qihoo360.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The ids aapt2 gives to res/ must be the ones the first commit's R.java holds. */
public class ResourceIdsTest {
    private static final String PKG = "com.qihoo360.news_shell_MetroExpress:";

    private static Map<String, Integer> readIds(File file) throws Exception {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split(" = ");
            // Lines that don't split into exactly two parts around " = ", or that belong to
            // another package, are dropped silently.
            if (parts.length == 2 && parts[0].startsWith(PKG)) {
                // The prefix is stripped, so a line
                // "com.qihoo360.news_shell_MetroExpress:layout/main = 0x7f030000" becomes key
                // "layout/main". Integer.decode reads the 0x prefix, giving 2130903040.
                ids.put(parts[0].substring(PKG.length()), Integer.decode(parts[1]));
            }
        }
        return ids;
    }

    private static Map<String, Integer> readR(File file) throws Exception {
        String src = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Map<String, Integer> ids = new HashMap<String, Integer>();
        // The lazy match stops at the first closing brace, which ends each inner class of plain
        // int fields. styleable is skipped because its int[] initialisers hold braces that would
        // cut the match short.
        Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\}", Pattern.DOTALL).matcher(src);
        while (type.find()) {
            if (type.group(1).equals("styleable")) {
                continue;
            }
            // Takes hex or decimal values, with or without a space on each side of "=".
            Matcher field = Pattern.compile("int (\\w+) ?= ?(0x[0-9a-f]+|\\d+);").matcher(type.group(2));
            while (field.find()) {
                ids.put(type.group(1) + "/" + field.group(1), Integer.decode(field.group(2)));
            }
        }
        return ids;
    }

    /**
     * Each expected key is checked by name first, so a missing id fails with its key (actual.get
     * gives null). The size check then rules out extra keys in actual.
     */
    private static void assertSame(Map<String, Integer> expected, Map<String, Integer> actual) {
        for (Map.Entry<String, Integer> e : expected.entrySet()) {
            assertEquals(e.getKey(), e.getValue(), actual.get(e.getKey()));
        }
        assertEquals(expected.size(), actual.size());
    }

    @Test
    public void resourcesKeepTheIdsOfR() throws Exception {
        Map<String, Integer> r = readR(new File("src/main/java/com/qihoo360/news/R.java"));
        Map<String, Integer> stable = readIds(new File("src/main/aapt/stable-ids.txt"));
        assertSame(r, stable);
        Map<String, Integer> shell = readR(new File("src/main/java/com/qihoo360/news_shell_MetroExpress/R.java"));
        Map<String, Integer> accounts = readR(new File("src/main/java/com/qihoo360/accounts/R.java"));
        assertFalse(accounts.isEmpty());
        // The shell R may hold more ids, but each id of R.java must appear there with the same
        // value.
        for (Map.Entry<String, Integer> e : r.entrySet()) {
            assertEquals(e.getKey(), e.getValue(), shell.get(e.getKey()));
        }
        for (Map.Entry<String, Integer> e : accounts.entrySet()) {
            // The accounts R is a subset of R.java; the non-empty check above keeps this loop from
            // passing on a regex that matched nothing.
            assertEquals(e.getKey(), r.get(e.getKey()), e.getValue());
        }

        Map<String, Integer> emitted = readIds(new File("target/aapt/emitted-ids.txt"));
        assertFalse(emitted.isEmpty());
        for (Map.Entry<String, Integer> e : emitted.entrySet()) {
            if (e.getKey().startsWith("styleable/")) {
                continue;
            }
            // aapt2 keeps dots in names where R fields use underscores; for example,
            // style/Theme.Dialog becomes style/Theme_Dialog.
            String name = e.getKey().replace('.', '_');
            assertTrue("not in R.java: " + e.getKey(), r.containsKey(name));
            assertEquals(e.getKey(), r.get(name), e.getValue());
        }
    }
}
