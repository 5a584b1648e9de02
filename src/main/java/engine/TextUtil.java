package engine;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

public final class TextUtil {
    // English UI string to its translation, read once from /strings.txt
    private static Hashtable strings;

    // Latin spelling of а to я (1072-1103), then ё
    private static final String[] LATIN = { "a", "b", "v", "g", "d", "e", "zh", "z", "i", "y",
            "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch",
            "\"", "y", "'", "e", "yu", "ya", "yo" };

    /**
     * Returns the UI text for an English string, or the string itself where the table has none.
     */
    public static String translate(String text) {
        // The table is built on the first call and reused after that.
        if (strings == null) {
            Hashtable table = new Hashtable();
            Vector lines = readLines("/strings.txt");

            // Each line is English=translation.
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int split = line.indexOf('=');
                // split > 0 skips lines without '=' and lines that begin with it. A later line
                // with the same English key replaces the earlier one.
                if (split > 0) {
                    // Everything after the first '=' is the translation, so the translation may
                    // itself contain '='.
                    table.put(line.substring(0, split), line.substring(split + 1));
                }
            }
            strings = table;
        }

        String translated = (String) strings.get(text);
        return translated == null ? text : translated;
    }

    /**
     * Spells Russian Cyrillic letters in Latin ones, keeping their case; other characters stay.
     */
    public static StringBuffer transliterate(String text) {
        StringBuffer result = new StringBuffer();
        int length = text.length();

        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            String latin;

            if (ch >= 'а' && ch <= 'я') {
                // For example 'в' - 'а' = 2, which gives "v". 'я' gives index 31.
                result.append(LATIN[ch - 'а']);
            } else if (ch == 'ё') {
                result.append(LATIN[32]);
            } else if ((ch >= 'А' && ch <= 'Я') || ch == 'Ё') {
                // A capital gives its spelling with the first letter capital, e.g. Ж gives Zh.
                latin = LATIN[ch == 'Ё' ? 32 : ch - 'А'];
                // Every LATIN entry has at least one character, so substring(0, 1) is always
                // valid.
                result.append(latin.substring(0, 1).toUpperCase()).append(latin.substring(1));
            } else {
                result.append(ch);
            }
        }

        return result;
    }

    /**
     * Reads a bundled UTF-8 text file as its non-empty lines.
     */
    public static Vector readLines(String path) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();

        try {
            // Read as UTF-8 so the Cyrillic text decodes the same way on every device.
            Reader reader = new InputStreamReader(TextUtil.class.getResourceAsStream(path), "UTF-8");
            int ch;

            do {
                ch = reader.read();
                // End of file closes the last line, so a file without a final newline still yields
                // its last line.
                if (ch == '\n' || ch == -1) {
                    if (line.length() > 0) {
                        lines.addElement(line.toString());
                    }
                    line.setLength(0);
                } else if (ch != '\r') {
                    line.append((char) ch);
                }
            } while (ch != -1);

            // After a read error, only the lines completed before it are returned.
            reader.close();
        } catch (IOException ex) {

        }

        return lines;
    }
}
