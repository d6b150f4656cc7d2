package tmsdk.common.module.qscanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the virus-engine stand-in: a signature list in a text file. First line {@code version=<number>}, then one
 * line per signature: {@code <md5 of the file>\t<result code 258-262>\t<virus name>\t<description>}; '#' starts a
 * comment line.
 */
public final class SignatureList {
    public final long version;
    private final Map<String, String[]> entries;

    private SignatureList(long version, Map<String, String[]> entries) {
        this.version = version;
        this.entries = entries;
    }

    /** Reads the list; a missing file is an empty list of version 0, a malformed one throws IOException. */
    public static SignatureList read(File file) throws IOException {
        Map<String, String[]> entries = new HashMap<>();
        if (file == null || !file.isFile()) {
            return new SignatureList(0, entries);
        }
        long version = -1;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (version < 0) {
                    if (!line.startsWith("version=")) {
                        throw new IOException("signature list without version line: " + file);
                    }
                    version = Long.parseLong(line.substring(8).trim());
                    continue;
                }
                String[] cols = line.split("\t", 4);
                if (cols.length < 4 || cols[0].length() != 32) {
                    throw new IOException("bad signature line: " + line);
                }
                int code = Integer.parseInt(cols[1].trim());
                if (code < 258 || code > 262) {
                    throw new IOException("bad result code: " + line);
                }
                entries.put(cols[0].toLowerCase(Locale.ROOT), cols);
            }
        } catch (NumberFormatException e) {
            throw new IOException("bad number in " + file, e);
        }
        if (version < 0) {
            throw new IOException("empty signature list: " + file);
        }
        return new SignatureList(version, entries);
    }

    /** The columns of the signature matching this digest, or null. */
    String[] find(String md5) {
        return md5 == null ? null : entries.get(md5.toLowerCase(Locale.ROOT));
    }
}
