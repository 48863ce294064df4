/*
 * Plain and styled full names, plus the separate names and details of an export source's parts,
 * used for labels.
 */
package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

/**
 * Display names of an export source: its connection, database and collection.
 */
public interface DescriptiveSource {

    String getFullName();

    StyledString getStyledFullName();

    String getDatabaseName();

    String getCollectionName();

    String getDatabaseDetail();

    String getCollectionDetail();

    String getConnectionName();
}
