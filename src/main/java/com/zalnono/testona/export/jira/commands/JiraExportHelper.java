package com.zalnono.testona.export.jira.commands;

import com.zalnono.shared.connector.jira.impl.Field;
import com.zalnono.shared.connector.jira.impl.IssueLinkType;
import com.zalnono.shared.database.AttributeAdapter;
import com.zalnono.shared.database.ITableAdapter;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.testona.Tag;
import com.zalnono.testona.TestCase;
import com.zalnono.testona.export.database.tests.exporter.SimpleMappingEntry;
import com.zalnono.testona.export.jira.wizard.JiraMappingComposite;
import com.zalnono.testona.requirements.utils.TagUtils;
import com.zalnono.testona.util.ITestonaExportSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that turn the selected test cases and wizard mappings into the maps the JIRA
 * communicator consumes. Not instantiable.
 */
public final class JiraExportHelper {

    private JiraExportHelper() {
    }

    /**
     * get the Mappinginformation from the test cases and their table attributes for
     * later use in exporting to JIRA
     */
    public static Map<String, Map<Field, String>> getMappingInformation(List<TestCase> allTestCases,
            List<SimpleMappingEntry> mappings) {
        // this map stores the mapping information from the test cases to their table
        // attributes, which will be used to create a new JIRA issue later
        Map<String, Map<Field, String>> testcaseinformation = new HashMap<>();

        // Every test case gets an entry keyed by its id as a string, even when none of the
        // mappings yields a value for it.
        for (TestCase testCase : allTestCases) {
            Map<Field, String> map = new HashMap<>();
            for (SimpleMappingEntry entry : mappings) {
                // if Value of the attribute is null, don't add it to the mapping information
                if (entry.getValue(entry.getAttribute(), testCase) == null) {
                    continue;
                }

                String value = "";

                // if the map already contains the attribute, add the value of the testcase for
                // the attribute to the existing entry
                if (map.containsKey(entry.getAttribute())) {
                    // Several mapping entries can target the same field. Their values are joined
                    // by a blank line in the order of the mappings list, so "a" then "b" gives
                    // "a\n\nb".
                    value = map.get(entry.getAttribute()) + "\n\n" + entry.getValue(entry.getAttribute(), testCase).toString();
                }
                else {
                    value = entry.getValue(entry.getAttribute(), testCase).toString();
                }

                // add the map entry with the new or changed value
                map.put((Field) entry.getAttribute(), value);
            }
            // if no test case attribute is mapped, the map is empty (and the issue will be created
            // completely empty)
            testcaseinformation.put(String.valueOf(testCase.getId()), map);
        }
        return testcaseinformation;
    }

    /**
     * Builds the data for one issue covering all test cases. The summary is the editor name and
     * the description is a JIRA table with one row per test case.
     */
    public static Map<Field, String> getMappingInformationTogether(List<TestCase> allTestCases,
            List<SimpleMappingEntry> mappings, String editorFileName, ITableAdapter table) {
        AttributeAdapter summaryAttribute = null;
        AttributeAdapter descriptionAttribute = null;

        int pointIndex = editorFileName.indexOf('.');
        // Keeps the name up to the first dot, so "suite.tst" gives "suite" and "a.b.c" gives "a".
        // A name without a dot is kept whole.
        String editorFileNameCut = pointIndex != -1 ? editorFileName.substring(0, pointIndex) : editorFileName;

        List<AttributeAdapter> attributeslist;

        try {
            attributeslist = table.getTableEntryAttributes();
        } catch (ConnectionException e) {
            throw new IllegalStateException(e);
        }

        // Titles match exactly and case-sensitively, and the last attribute with a title wins. If
        // no attribute has a title, its variable stays null and that value is stored under a null
        // key, which HashMap allows.
        for (int i = 0; i < attributeslist.size(); i++) {
            if (attributeslist.get(i).getTitle().equals("Summary")) {
                summaryAttribute = attributeslist.get(i);
            }
            else if (attributeslist.get(i).getTitle().equals("Description")) {
                descriptionAttribute = attributeslist.get(i);
            }
        }

        Map<Field, String> testcaseinformation = new HashMap<>();
        testcaseinformation.put((Field) summaryAttribute, editorFileNameCut);
        // Header row in JIRA table markup. Each test case appends a row "|name|specification|". A
        // missing specification is concatenated as the text "null".
        testcaseinformation.put((Field) descriptionAttribute, "||Test Item Name||Testcases||\n");
        for (TestCase testCase : allTestCases) {
            String testcasesValue = testcaseinformation.get(descriptionAttribute) + "|" + testCase.getName() + "|" +
                    getTestCaseSpecificationValue(testCase) + "|\n";
            testcaseinformation.put((Field) descriptionAttribute, testcasesValue);
        }
        return testcaseinformation;
    }

    /**
     * get the issuelinks from the Test Cases and their linked issues for later use
     * in exporting to JIRA
     */
    public static Map<String, Map<String, String>> getTestCaseInformation(List<TestCase> allTestCases,
            Map<String, String> linkmappings, JiraMappingComposite mappingComp) {

        // this map stores the issuelinks to be created later in JIRA
        // in form test case id -> <linked issue id, type of link>
        Map<String, Map<String, String>> testcaseinformation = new HashMap<>();

        for (TestCase testCase : allTestCases) {
            Map<String, String> map = new HashMap<>();
            // get the requirements tagged to the test case for finding the linked issues
            Set<String> linkedIssues = TagUtils.getRequirementIdsForTest(testCase);

            // Only requirement ids that are keys in linkmappings are linked. The stored value is
            // the link type name to use.
            for (String issueid : linkedIssues) {
                // if the issue is linked through a not selected link type (not included in
                // linkmappings), don't add it to the
                // Mappinginformation
                if (!linkmappings.containsKey(issueid)) {
                    continue;
                }
                String linkmapping = getRealIssueLinkType(issueid, mappingComp, linkmappings);
                map.put(issueid, linkmapping);
            }

            // if no linkedIssue is mapped, the map is empty (and the issue will be
            // created without a link)
            testcaseinformation.put(String.valueOf(testCase.getId()), map);
        }
        return testcaseinformation;
    }

    /**
     * If the selected name equals the inward name of a JIRA link type, the outward name is
     * returned. The link types are fetched from JIRA on every call. On a ConnectionException the
     * list stays empty and the selected name is returned unchanged.
     */
    private static String getRealIssueLinkType(String issueid, JiraMappingComposite mappingComp
            , Map<String, String> linkmappings) {

        List<IssueLinkType> types = new ArrayList<>();
        try {
            types = mappingComp.getJiradb().getCommunicator().getIssueLinkTypes();
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        for (IssueLinkType ilt : types) {
            if (ilt.inward.equals(linkmappings.get(issueid))) {
                return ilt.outward;
            }
        }
        // no link type with a matching inward name, use the selected value as it is
        return linkmappings.get(issueid);
    }

    /**
     * Returns null when the test case has no tag of this type or the tag has no export source
     * adapter.
     */
    private static String getTestCaseSpecificationValue(TestCase testcase) {
        Tag tag = testcase.getTagByType("TestCaseSpecification");
        if (tag == null) {
            return null;
        }
        ITestonaExportSource exportSource = (ITestonaExportSource) tag.getAdapter(ITestonaExportSource.class);
        if (exportSource == null) {
            return null;
        }
        return exportSource.getStringRepresentation();
    }

}
