// Stand-in for the host's exporter interfaces: exports the model of an editor.
package com.zalnono.testona.export.commands;

import com.zalnono.testona.part.editor.ITestonaEditor;

import java.util.List;
import java.util.Map;

public interface IExporter {

    boolean export(ITestonaEditor editor, Map<String, String> configuration) throws Exception;

    void validateConfiguration(Map<String, String> configuration) throws IllegalArgumentException;

    Map<String, String> getDefaultConfiguration(ITestonaEditor editor);

    void setRawProperty(Map<String, String> configuration, String key, String data);

    List<IConfigurationProperty> getConfigurationProperties();

    void setConfiguration(Map<String, String> configuration);
}
