/*
 * Copies the value mapped to the selected combo item into the form's values under the setting key.
 */
package t3.dataman.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

    final OptionsForm owner;
    final Map options;
    final String settingKey;
    final ComboOption option;

    ComboSelectionListener(ComboOption option, OptionsForm owner, Map options, String settingKey) {
        this.option = option;
        this.owner = owner;
        this.options = options;
        this.settingKey = settingKey;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (option.combo.isDisposed()) {
            return;
        }
        int selectedIndex = option.combo.getSelectionIndex();
        // The value is looked up by the selected item's text.
        Object value = options.get(option.combo.getItems()[selectedIndex]);
        // Null or empty-string values remove the key instead of being stored, so such an item
        // leaves the setting unset.
        if (value == null || "".equals(value)) {
            option.owner.values.remove(settingKey);
        } else {
            option.owner.values.put(settingKey, value);
        }
        // Only a real user selection triggers the follow-up updates
        if (e != null) {
            option.owner.updateEnablement();
            option.owner.validate();
            option.owner.markDirty();
        }
    }
}
