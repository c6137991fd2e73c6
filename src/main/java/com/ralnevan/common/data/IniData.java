/*
 * Keeps an INI file in memory and writes it back. The constructor parses the file once into
 * ordered section maps. get and set work only on those maps, and save rewrites the whole file from
 * them. Changes made to the file after construction are never seen.
 */
package com.ralnevan.common.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file ([section] then key=value lines) read into memory, edited with get/set and written
 * back by save. A missing or unreadable file gives empty data.
 */
public class IniData {
    private final String filePath;
    private final String charset;
    /**
     * LinkedHashMap keeps sections and keys in file order, then insertion order, and save writes
     * them in that order.
     */
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    public IniData(String filePath, String charset) {
        this.filePath = filePath;
        this.charset = charset;
        load();
    }

    private void load() {
        File file = new File(filePath);
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            Map<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Comment and blank lines are not stored, so save drops them from the file.
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    // "[ net ]" becomes section "net". A repeated header reuses the same map, so
                    // its keys merge into it.
                    section = getSection(line.substring(1, line.length() - 1).trim());
                    continue;
                }
                int index = line.indexOf('=');
                // Lines before the first header are skipped, and so is a line starting with '='.
                // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c". A
                // repeated key keeps the last value.
                if (section != null && index > 0) {
                    section.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
        } catch (Exception e) {
            // A read error partway through keeps the entries read so far.
            e.printStackTrace();
        }
    }

    private Map<String, String> getSection(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<>();
            sections.put(name, section);
        }
        return section;
    }

    /**
     * The value as a String, or defaultValue when the section or key is absent.
     */
    public Object get(String section, String key, Object defaultValue) {
        Map<String, String> values = sections.get(section);
        if (values == null || !values.containsKey(key)) {
            return defaultValue;
        }
        // The stored value is always a String, whatever type defaultValue has, so callers must
        // convert it themselves.
        return values.get(key);
    }

    public void set(String section, String key, Object value) {
        // String.valueOf stores a null value as the text "null".
        getSection(section).put(key, String.valueOf(value));
    }

    public boolean save() {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // This overwrites the whole file. The result of mkdirs is not checked, so a missing
        // directory shows up as a failed write, and false is returned.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset)) {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
                }
                writer.write("\n");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
