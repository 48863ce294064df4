/*
 * Builds a labeled combo for one form setting, listing the keys of an option map and mapping each
 * key to a value. A selection listener writes the chosen value into the form's values, and a
 * refresher, kept in the form's refreshers and run once here, reselects the item whose value
 * matches the current setting.
 */
package t3.dataman.gui;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory;

final class ComboOption {

    final OptionsForm owner;
    private final Label label;
    final Combo combo;
    final String key;

    ComboOption(final OptionsForm owner, Composite composite, String name, final String settingKey, final Map options, String defaultKey) {
        this.owner = owner;
        // Holds defaultKey, not the setting key.
        this.key = defaultKey;

        this.label = new Label(composite, SWT.NONE);
        this.label.setText(name);
        this.combo = (Combo) WidgetFactory.COMBO.create(composite);
        this.combo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // Items are added in the map's iteration order, and the lookup below finds an index by the
        // item's text.
        options.forEach((key, value) -> {
            combo.add((String) key);
        });
        final ComboSelectionListener listener = new ComboSelectionListener(this, owner, options, settingKey);
        this.combo.addSelectionListener(listener);
        this.combo.addFocusListener(new ComboFocusListener(this, owner));

        // Selects the item whose mapped value matches the current setting, or the first item
        Runnable r = () -> {
            Object newvalue = owner.values.get(settingKey);
            // With options {"Small"->1, "Large"->2} and a setting of 2, "Large" is found at index
            // 1; a setting matching no value selects index 0, and a missing setting matches an
            // item mapped to null.
            int newselectedIndex = ((Map<String, Object>) options).entrySet().stream()
                    .filter(e -> Objects.equals(e.getValue(), newvalue))
                    .map(e -> e.getKey())
                    .findFirst()
                    .map(k -> Lists.newArrayList(combo.getItems()).indexOf(k))
                    .orElse(0);
            combo.select(newselectedIndex);
            // A null event writes the value back without the enablement, validation and dirty
            // steps, so a refresh never marks the form dirty.
            listener.widgetSelected(null);
        };
        owner.refreshers.add(r);
        r.run();
    }

    void setEnabled(boolean enable) {
        combo.setEnabled(enable);
    }

    int getSelectedIndex() {
        return combo.getSelectionIndex();
    }
}
