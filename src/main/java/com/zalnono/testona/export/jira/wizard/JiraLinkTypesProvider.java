/*
 * The content provider supplies both sides of the link-type mapping. Given a JiraDatabase, it
 * returns the server's issue link type names. Given an editor, it returns the requirement ids
 * tagged on its test cases plus ALL_LINKED_ISSUES. Any other input gives an empty array.
 */
package com.zalnono.testona.export.jira.wizard;

import com.zalnono.shared.connector.jira.impl.IssueLinkType;
import com.zalnono.shared.connector.jira.impl.JiraDatabase;
import com.zalnono.shared.database.exception.ConnectionException;
import com.zalnono.shared.logging.Logger;
import com.zalnono.testona.TestCase;
import com.zalnono.testona.part.editor.ITestonaEditor;
import com.zalnono.testona.requirements.utils.TagUtils;
import com.zalnono.testona.util.ModelHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class JiraLinkTypesProvider implements IStructuredContentProvider {

	public static final String ALL_LINKED_ISSUES = "all linked issues";

	@Override
	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof JiraDatabase) {
			return getElements((JiraDatabase) inputElement);
		}
		else if(inputElement instanceof ITestonaEditor) {
			return getElements((ITestonaEditor) inputElement);
		}
		else 
			return new Object[0];
	}

	public Object[] getElements(ITestonaEditor editor) {
		// The HashSet removes ids shared by several test cases, so element order is not kept.
		HashSet<String> issueids = new HashSet<>();
		issueids.add(ALL_LINKED_ISSUES);
		for (TestCase testCase : ModelHelper.getAllTestCases(editor.getTestonaObject())) {
			issueids.addAll(TagUtils.getRequirementIdsForTest(testCase));
		}
		return issueids.toArray();
	}

	public Object[] getElements(JiraDatabase inputElement) {
		try {
			List<IssueLinkType> types = inputElement.getCommunicator().getIssueLinkTypes();
			LinkedList<String> linkTypes = new LinkedList<String>();
			for (IssueLinkType issueLinkType : types) {
				linkTypes.add(issueLinkType.inward);
				// Both directions are listed unless they are equal; for example, inward "is
				// blocked by" and outward "blocks" give two entries, while "relates to" in both
				// directions gives one.
				if(!issueLinkType.inward.equals(issueLinkType.outward))
					linkTypes.add(issueLinkType.outward);
			}
			return linkTypes.toArray();
		} catch (ConnectionException e) {
			// A connection failure is logged, and the method falls through to an empty array, so
			// the viewer shows no link types.
			Logger.error(e);
		}
		return new Object[0];
	}

}
