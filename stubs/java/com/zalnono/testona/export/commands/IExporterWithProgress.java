// Stand-in for the host's exporter interfaces: an exporter that a wizard runs with progress.
package com.zalnono.testona.export.commands;

import org.eclipse.jface.operation.IRunnableWithProgress;

public interface IExporterWithProgress extends IExporter, IRunnableWithProgress {
}
