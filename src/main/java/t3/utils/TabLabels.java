/*
 * Builds a label from the type prefix and the database name, and sets it as both the tab's text
 * and its tooltip.
 */
package t3.utils;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.prefs.AppSettings;
import t3.utils.widgets.tabs.AppTabItem;

/** Labels a tab from its kind, database and collection: "SQL: shop.orders". */
public final class TabLabels {

    private TabLabels() {
    }

    public static void setLabel(AppTabItem tab, ItemType type, StyledString database, StyledString collection) {
        StyledString label = new StyledString(type.getPrefix()).append(database);
        // The collection is added only when the setting is on and a non-empty collection is given;
        // with the setting off, the label stops at the database, as in "SQL: shop".
        if (AppSettings.getInstance().isShowCollectionInTabName() && collection != null && collection.length() > 0) {
            label.append(".").append(collection);
        }
        tab.setStyledText(label);
        tab.setStyledToolTip(label);
    }
}
