// Stand-in for the host: something that gives a text to export.
package com.zalnono.testona.util;

public interface ITestonaExportSource {

    String getStringRepresentation();
}
