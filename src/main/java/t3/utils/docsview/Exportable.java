/*
 * Views whose results can be exported, either through a dialog or to a given target.
 */
package t3.utils.docsview;

import t3.utils.export.ExportConfig;

public interface Exportable {

    void openExport();

    void export(ExportConfig config);
}
