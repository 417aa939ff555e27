// Stand-in for the shared database library's preferences: the configured databases are read on
// each load from the plain data file stubs/data/jira-databases.txt, or from the file that the
// system property "jira.databases" names.
package com.zalnono.shared.database.ui.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class PreferenceSource {

    /** One configured database. */
    public record DatabaseSettings(String type, String name) {
    }

    /** The configured databases, as loaded. */
    public record Settings(List<DatabaseSettings> databases) {

        /** @return the databases of the type, by name */
        public Map<String, DatabaseSettings> getDBsFor(String type) {
            Map<String, DatabaseSettings> dbs = new TreeMap<>();
            databases.stream().filter(db -> db.type().equals(type)).forEach(db -> dbs.put(db.name(), db));
            return dbs;
        }
    }

    public Settings loadSettings() {
        return new Settings(readRecords("jira.databases", "jira-databases.txt").stream()
                .map(record -> new DatabaseSettings(record[0], record[1])).collect(Collectors.toList()));
    }

    /**
     * Reads a plain data file of one record a line, values separated by "|"; blank lines and lines
     * starting with "#" are skipped. The file is the one the system property names, else the
     * resource of the given name.
     */
    public static List<String[]> readRecords(String property, String resource) {
        String file = System.getProperty(property);
        try (BufferedReader in = file != null ? Files.newBufferedReader(Path.of(file))
                : new BufferedReader(new InputStreamReader(PreferenceSource.class.getResourceAsStream("/" + resource),
                        StandardCharsets.UTF_8))) {
            return in.lines().filter(line -> !line.isBlank() && !line.startsWith("#"))
                    .map(line -> line.split("\\|", -1)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
