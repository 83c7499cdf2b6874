/*
 * load parses the text line by line into section-to-key-to-value maps, which getStringValue and
 * getIntValue read back. Repeated load calls add to the same maps. Lines are trimmed first, and
 * blank and comment lines are skipped.
 */
package com.telvevio.base.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI text: [section] headers, key=value lines, ';' or '#' comments.
 */
public class IniResolver {
    private final Map<String, Map<String, String>> mSections = new HashMap<>();

    public void load(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        Map<String, String> current = null;
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                // A repeated header reuses the existing map, so two [a] sections merge, and a
                // later value replaces an earlier one for the same key.
                String name = line.substring(1, line.length() - 1).trim();
                current = mSections.get(name);
                if (current == null) {
                    current = new HashMap<>();
                    mSections.put(name, current);
                }
                continue;
            }
            int eq = line.indexOf('=');
            // Key=value lines before any header are dropped, as are lines with no '=' or a leading
            // '='. The split is at the first '=', so "url=a=b" gives key url and value "a=b".
            if (current != null && eq > 0) {
                current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    /** The value, or null when the section or key is missing. */
    public String getStringValue(String section, String key) {
        Map<String, String> values = mSections.get(section);
        return values == null ? null : values.get(key);
    }

    /** The value as an int, 0 when missing or not a number. */
    public int getIntValue(String section, String key) {
        String value = getStringValue(section, key);
        if (value == null) {
            return 0;
        }
        try {
            // Values are already trimmed, so "12 " parses as 12, while "1.5" or "0x10" fall to 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            CMLog.d("IniResolver", key + " is not a number: " + value);
            return 0;
        }
    }
}
