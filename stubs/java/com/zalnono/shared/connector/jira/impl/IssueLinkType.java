// Stand-in for the shared JIRA connector: a link type with its inward and outward names.
package com.zalnono.shared.connector.jira.impl;

public class IssueLinkType {

    public String name;
    public String inward;
    public String outward;

    public IssueLinkType(String name, String inward, String outward) {
        this.name = name;
        this.inward = inward;
        this.outward = outward;
    }
}
