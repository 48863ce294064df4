package t3.utils.docsview;

import t3.utils.export.ExportConfig;

/**
 * Something whose results can be written to a file.
 */
public interface Exportable {

    /**
     * Asks where to, then exports.
     */
    void openExport();

    void export(ExportConfig config);
}
