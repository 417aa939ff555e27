// Stand-in for a JIRA server, kept in memory: projects with their issue types, the fields of each
// issue type, link types and issues. It starts from the plain data file stubs/data/jira-server.txt,
// or from the file that the system property "jira.server" names. Every created issue and link is
// printed on standard output. While it is unreachable, it refuses the connector's requests.
package com.zalnono.shared.connector.jira.connection;

import com.zalnono.shared.connector.jira.impl.IssueLinkType;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.database.ui.preferences.PreferenceSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JiraServer {

    /** An issue: its field values by field id, and its links as "link type name" + " " + target key. */
    public record Issue(String key, String type, Map<String, String> fields, List<String> links) {
    }

    private static JiraServer instance;

    private final Map<String, List<String>> projectIssueTypes = new LinkedHashMap<>();
    /** Issue type name to its fields, each as {id, title, required, default value, custom type}. */
    private final Map<String, List<String[]>> fields = new LinkedHashMap<>();
    private final List<IssueLinkType> linkTypes = new ArrayList<>();
    private final Map<String, Issue> issues = new LinkedHashMap<>();
    private final Map<String, Integer> lastNumbers = new HashMap<>();
    private boolean reachable = true;

    public static synchronized JiraServer get() {
        if (instance == null) {
            instance = new JiraServer(PreferenceSource.readRecords("jira.server", "jira-server.txt"));
        }
        return instance;
    }

    private JiraServer(List<String[]> records) {
        for (String[] record : records) {
            switch (record[0]) {
                case "project" -> projectIssueTypes.put(record[1], List.of(record[2].split(",")));
                case "field" -> fields.computeIfAbsent(record[1], type -> new ArrayList<>())
                        .add(Arrays.copyOfRange(record, 2, 7));
                case "linktype" -> linkTypes.add(new IssueLinkType(record[1], record[2], record[3]));
                case "issue" -> addIssue(record[1], record[2], new LinkedHashMap<>(Map.of("summary", record[3])));
                default -> throw new IllegalArgumentException("Unknown record " + record[0]);
            }
        }
    }

    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    private void connect() throws ConnectionException {
        if (!reachable) {
            throw new ConnectionException("JIRA server is not reachable");
        }
    }

    public synchronized Map<String, List<String>> getProjectIssueTypes() throws ConnectionException {
        connect();
        return new LinkedHashMap<>(projectIssueTypes);
    }

    public synchronized List<String[]> getFields(String issueType) throws ConnectionException {
        connect();
        return fields.getOrDefault(issueType, List.of());
    }

    public synchronized List<IssueLinkType> getLinkTypes() throws ConnectionException {
        connect();
        return new ArrayList<>(linkTypes);
    }

    public synchronized List<Issue> getIssues() {
        return new ArrayList<>(issues.values());
    }

    /**
     * Creates an issue with the next key of the project. Unset fields get their default value; a
     * required field without one must be given.
     */
    public synchronized String createIssue(String project, String issueType, Map<String, String> values)
            throws ConnectionException {
        connect();
        if (!projectIssueTypes.getOrDefault(project, List.of()).contains(issueType)) {
            throw new ConnectionException("Project " + project + " has no issue type " + issueType);
        }
        for (String[] field : fields.get(issueType)) {
            if (values.getOrDefault(field[0], "").isEmpty()) {
                if (!field[3].isEmpty()) {
                    values.put(field[0], field[3]);
                }
                else if (Boolean.parseBoolean(field[2])) {
                    throw new ConnectionException("Field '" + field[1] + "' is required.");
                }
            }
        }
        String key = project + "-" + (lastNumbers.getOrDefault(project, 0) + 1);
        addIssue(key, issueType, values);
        System.out.println("JIRA: created " + key + " " + values);
        return key;
    }

    /** Links two issues once for each link type name in names, which are joined by ";;". */
    public synchronized void link(String from, String to, String names) throws ConnectionException {
        connect();
        if (!issues.containsKey(from) || !issues.containsKey(to)) {
            throw new ConnectionException("Issue " + from + " or " + to + " does not exist");
        }
        for (String name : names.split(";;")) {
            if (linkTypes.stream().noneMatch(type -> name.equals(type.name) || name.equals(type.inward)
                    || name.equals(type.outward))) {
                throw new ConnectionException("No issue link type " + name);
            }
            issues.get(from).links().add(name + " " + to);
            System.out.println("JIRA: linked " + from + " " + name + " " + to);
        }
    }

    private void addIssue(String key, String issueType, Map<String, String> values) {
        issues.put(key, new Issue(key, issueType, values, new ArrayList<>()));
        String project = key.substring(0, key.lastIndexOf('-'));
        lastNumbers.merge(project, Integer.parseInt(key.substring(project.length() + 1)), Math::max);
    }
}
