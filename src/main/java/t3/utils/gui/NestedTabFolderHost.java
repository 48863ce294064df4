/*
 * Lets a component expose the inner tab folder that tab-stepping keys should drive.
 */
package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

public interface NestedTabFolderHost {

    /** The nested folder that tab keys step through now, or null for the window's folder. */
    CTabFolder getActiveTabFolder();
}
