/*
 * Reads INI text into an IniDocument of named sections, and also saves and loads that document in
 * a compact count-prefixed form. Each value is keyed by the hash code of its key string.
 * parseStream skips one leading character and then hands the reader to parseReader. parseReader
 * starts a fresh document and feeds each line to parseLine, which uses currentSection to attach
 * key=value lines to the most recent [section] header. parse, IniDocument.readFrom and writeTo use
 * a different layout from the INI text: a single character holding a count, then name lines and
 * id/value line pairs. getValue, getInt and getColor hash the key the same way as parseLine.
 */
package com.tencent.mtt.base.resource;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * iniparser
 *
 */
public class IniFileParser {
    final private String tag = "MttIniFileParser";
    /**
     * The document being filled or returned; parseReader and parse each replace it, so a parser
     * holds only its latest result.
     */
    IniDocument document;
    /**
     * Section that key=value lines are added to; while it is null, such lines are dropped by
     * parseLine.
     */
    private IniSection currentSection;

    public IniFileParser() {
        document = new IniDocument();
    }

    /**
     * Trims the line, ignores lines starting with #, and treats a line that both starts with [ and
     * ends with ] as a new section header; a repeated section name replaces the earlier section in
     * the map.
     */
    private void parseLine(String neueZeile) {
        neueZeile = neueZeile.trim();
        if (neueZeile.startsWith("#")) {
            return;
        }

        if (neueZeile.startsWith("[") && neueZeile.endsWith("]")) {
            currentSection = new IniSection();
            currentSection.name = neueZeile.substring(1, neueZeile.length() - 1);
            document.sections.put(currentSection.name, currentSection);
        } else {
            // Splits at the first '=' only, so "a = b=c" yields key "a" and value "b=c"; lines
            // with no '=' or an empty key are ignored.
            int pos = neueZeile.indexOf('=');
            if (pos != -1) {
                String key = neueZeile.substring(0, pos).trim();
                String val = neueZeile.substring(pos + 1).trim();
                if (currentSection != null && !TextUtils.isEmpty(key)) {
                    // Stored under key.hashCode(), so "color = #ff0000" puts "#ff0000" under
                    // "color".hashCode() and the key text itself is not kept.
                    currentSection.values.put(key.hashCode(), val);
                }
            }
        }
    }

    private void parseReader(BufferedReader bufferedReader) throws IOException {
        document = new IniDocument();
        String zeile;
        while ((zeile = bufferedReader.readLine()) != null) {
            // Encodes the line with the platform default charset and decodes those bytes as UTF-8;
            // where the default is UTF-8 the text is unchanged.
            zeile = new String(zeile.getBytes(), "UTF-8");
            parseLine(zeile);
        }
    }

    /**
     * Creates an empty document on demand, so callers never receive null here.
     */
    public IniDocument getDocument() {
        if (document == null) {
            document = new IniDocument();
        }
        return document;
    }

    /**
     * Expects the count-prefixed form written by IniDocument.writeTo, not INI text.
     */
    public IniDocument parse(BufferedReader bufferedReader) throws IOException {
        document = new IniDocument();
        document.readFrom(bufferedReader);
        return document;
    }

    /**
     * Returns null if reading throws any exception; a failing close also yields null, because the
     * return inside finally replaces the document already chosen.
     */
    public IniDocument parseStream(InputStream is) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            // skip the file's leading header character
            bufferedReader.read();
            parseReader(bufferedReader);
            return document;
        } catch (Exception e) {
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    return null;
                }
            }
        }
    }

    /**
     * Map of section name to section, with typed lookups that hash the key as parseLine does.
     */
    public class IniDocument {
        public HashMap<String, IniSection> sections = new HashMap<>();

        /**
         * Returns null for an empty section name or key, or a missing section or value. In section
         * "skin" (any case), one surrounding pair of quotes is removed, so "\"dark\"" gives dark.
         * In section "drawable", the key is put in front of the value, so key "icon" with value
         * ".png" gives "icon.png". Any other section returns the raw value.
         */
        public String getValue(String from, String key) {
            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(key)) {
                String ret = null;
                IniSection section = sections.get(from);
                if (section != null && section.values != null) {
                    if (from.equalsIgnoreCase("skin")) {
                        ret = section.values.get(key.hashCode());
                        if (!TextUtils.isEmpty(ret)) {
                            if (ret.startsWith("\"") && ret.endsWith("\"")) {
                                ret = ret.substring(1, ret.length() - 1);
                            }
                        }
                    } else if (from.equalsIgnoreCase("drawable")) {
                        ret = section.values.get(key.hashCode());
                        if (!TextUtils.isEmpty(ret)) {
                            ret = key + ret;
                        }
                    } else {
                        ret = section.values.get(key.hashCode());
                    }
                }
                return ret;
            } else {
                return null;
            }
        }

        public void readFrom(BufferedReader bufferedReader) throws IOException {
            // The count is one character whose code is the number of sections; at end of stream
            // read() gives -1 and the loop does not run.
            int totalSections = bufferedReader.read();
            for (int i = 0; i < totalSections; i++) {
                String sectionName = bufferedReader.readLine();
                IniSection section = new IniSection();
                // The section reads its own name line again, which matches writeTo writing the
                // name once here and once inside IniSection.writeTo.
                section.readFrom(bufferedReader);
                sections.put(sectionName, section);
            }
        }

        public void writeTo(BufferedWriter bufferedWriter) throws IOException {
            if (sections != null) {
                // write(int) emits one character carrying the section count, which readFrom reads
                // back with read().
                bufferedWriter.write(sections.size());
                // Sections come out in HashMap order; readFrom keys them by name, so their order
                // in the stream does not matter.
                for (String sectionName : sections.keySet()) {
                    IniSection section = sections.get(sectionName);
                    bufferedWriter.write(sectionName);
                    bufferedWriter.newLine();
                    section.writeTo(bufferedWriter);
                }
            }
        }

        /**
         * Replaces any existing section of that name with an empty one.
         */
        public void addSection(String name) {
            IniSection sec = new IniSection();
            sec.name = name;
            sections.put(name, sec);
        }

        /**
         * Does nothing when the section does not exist; otherwise the given array becomes the
         * section's value store as it is.
         */
        public void setValues(String name, SparseArray<String> values) {
            IniSection section = sections.get(name);
            if (section != null) {
                section.values = values;
            }
        }

        /**
         * Does nothing when the section does not exist; the key is stored by its hash code, as
         * parseLine does.
         */
        public void setValue(String name, String k, String v) {
            IniSection section = sections.get(name);
            if (section != null) {
                section.values.put(k.hashCode(), v);
            }
        }

        public boolean isEmpty() {
            return sections.isEmpty();
        }

        public IniSection getSection(String name) {
            return sections.get(name);
        }

        /**
         * True only when the section exists and the stored value is non-empty.
         */
        public boolean hasValue(String name, String key) {
            IniSection section = sections.get(name);
            return section != null && !TextUtils.isEmpty(section.values.get(key.hashCode()));
        }

        /**
         * Gives -1 when the section or value is missing, empty or not an integer ("42" gives 42,
         * "4x" gives -1), so a stored "-1" reads the same as an absent value.
         */
        public int getInt(String name, String key) {
            int result = -1;
            IniSection section = sections.get(name);
            if (section != null) {
                String temp = section.values.get(key.hashCode());
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        result = Integer.valueOf(temp);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return result;
        }

        public int getColor(String name, String key) {
            // -2 marks "no color"; Color.parseColor turns "#ff0000" into 0xFFFF0000 and throws on
            // text it cannot read, which also leaves -2.
            int result = -2;
            IniSection section = sections.get(name);
            if (section != null && key != null && section.values != null) {
                String colorValue = section.values.get(key.hashCode());
                if (!TextUtils.isEmpty(colorValue)) {
                    try {
                        result = Color.parseColor(colorValue);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            return result;
        }
    }

    /**
     * One section: its name and its values keyed by the hash code of each key string.
     */
    public class IniSection {
        public String name;
        public SparseArray<String> values = new SparseArray<>();

        /**
         * Reads a name line, a single character whose code is the entry count, then that many
         * pairs of lines: a decimal id and its value.
         */
        public void readFrom(BufferedReader bufferedReader) throws IOException {
            name = bufferedReader.readLine();
            if (values != null) {
                int totalValues = bufferedReader.read();
                for (int i = 0; i < totalValues; i++) {
                    String id = bufferedReader.readLine();
                    String val = bufferedReader.readLine();
                    // entries whose id does not parse are skipped
                    try {
                        values.put(Integer.valueOf(id), val);
                    } catch (NumberFormatException ignored) {
                    } catch (Throwable ignored) {
                    }

                }
            }
        }

        /**
         * Mirrors readFrom: writes the name line and the count as one character, then each id as
         * decimal text with its value, in SparseArray key order.
         */
        public void writeTo(BufferedWriter bufferedWriter) throws IOException {
            bufferedWriter.write(name);
            bufferedWriter.newLine();
            if (values != null) {
                int v = values.size();
                bufferedWriter.write(v);
                for (int i = 0; i < v; i++) {
                    int id = values.keyAt(i);
                    String val = values.valueAt(i);
                    bufferedWriter.write(String.valueOf(id));
                    bufferedWriter.newLine();
                    bufferedWriter.write(val);
                    bufferedWriter.newLine();
                }
            }
        }
    }

}
