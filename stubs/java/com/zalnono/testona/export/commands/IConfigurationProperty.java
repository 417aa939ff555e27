// Stand-in for the host's exporter interfaces: a property an exporter can be configured with.
package com.zalnono.testona.export.commands;

public interface IConfigurationProperty {
}
