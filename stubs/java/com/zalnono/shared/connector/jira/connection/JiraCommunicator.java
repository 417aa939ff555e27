// Stand-in for the shared JIRA connector's communicator: turns the requests of the plug-in into
// calls of the JIRA server stand-in (JiraServer) and its answers into connector objects.
package com.zalnono.shared.connector.jira.connection;

import com.zalnono.shared.connector.jira.impl.Field;
import com.zalnono.shared.connector.jira.impl.FilteredIssues;
import com.zalnono.shared.connector.jira.impl.IssueLinkType;
import com.zalnono.shared.connector.jira.impl.IssueType;
import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.shared.connector.jira.impl.Project;
import com.zalnono.shared.database.IDatabaseItemAdapter;
import com.zalnono.shared.database.exception.ConnectionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JiraCommunicator {

    private final JiraDatabase database;
    private final JiraServer server = JiraServer.get();

    public JiraCommunicator(JiraDatabase database) {
        this.database = database;
    }

    /** @param withIssueTypes whether the projects come with their issue types (without fields) */
    public List<IDatabaseItemAdapter> getProjectsAsTables(boolean withIssueTypes) throws ConnectionException {
        List<IDatabaseItemAdapter> tables = new ArrayList<>();
        server.getProjectIssueTypes().forEach((key, typeNames) -> {
            Project project = new Project(database, key);
            if (withIssueTypes) {
                project.issuetypes = new ArrayList<>();
                typeNames.forEach(name -> project.issuetypes.add(new IssueType(name)));
            }
            tables.add(new FilteredIssues(project));
        });
        return tables;
    }

    public List<IssueType> getIssueTypes() throws ConnectionException {
        List<IssueType> types = new ArrayList<>();
        server.getProjectIssueTypes().values().stream().flatMap(List::stream).distinct()
                .forEach(name -> types.add(new IssueType(name)));
        return types;
    }

    public List<IssueLinkType> getIssueLinkTypes() throws ConnectionException {
        return server.getLinkTypes();
    }

    /** Fetches the fields of each issue type of the project. */
    public void getFieldsFor(Project project) throws ConnectionException {
        for (IssueType type : project.issuetypes) {
            HashSet<Field> fields = new HashSet<>();
            for (String[] values : server.getFields(type.name)) {
                Field field = new Field(values[0], values[1]);
                field.required = Boolean.parseBoolean(values[2]);
                field.hasDefaultValue = !values[3].isEmpty();
                field.schema.custom = values[4].isEmpty() ? null : values[4];
                fields.add(field);
            }
            type.fields = fields;
        }
    }

    /**
     * Creates one issue for each entry of infos (test case id to field values) and links it as
     * links holds for that id (linked issue key to link type names).
     */
    public void createIssues(Map<String, Map<String, String>> links, Project project, IssueType type, Map<?, ?> infos)
            throws ConnectionException {
        for (Map.Entry<?, ?> info : infos.entrySet()) {
            link(create(project, type, (Map<?, ?>) info.getValue()), links.get(info.getKey()));
        }
    }

    /** Creates one issue of the field values in infos, linked as all entries of links hold. */
    public void createIssueTogether(Map<String, Map<String, String>> links, Project project, IssueType type,
            Map<?, ?> infos) throws ConnectionException {
        Map<String, String> allLinks = new HashMap<>();
        links.values().forEach(allLinks::putAll);
        link(create(project, type, infos), allLinks);
    }

    private String create(Project project, IssueType type, Map<?, ?> values) throws ConnectionException {
        Map<String, String> valuesById = new LinkedHashMap<>();
        values.forEach((field, value) -> {
            if (field != null) {
                valuesById.put(((Field) field).getId(), (String) value);
            }
        });
        return server.createIssue(project.key, type.name, valuesById);
    }

    private void link(String key, Map<String, String> links) throws ConnectionException {
        if (links != null) {
            for (Map.Entry<String, String> link : links.entrySet()) {
                server.link(key, link.getKey(), link.getValue());
            }
        }
    }
}
