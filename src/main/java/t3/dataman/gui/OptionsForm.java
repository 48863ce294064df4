/*
 * Builds a Preferences dialog from the ROWS table. Each row becomes a ComboOption with two
 * labelled values, and the values map is seeded from AppSettings. The values map holds each
 * setting's value by key, and OK and Apply store exactly that map's entries. The focus, validation
 * and dirty methods are package-private, and this form is passed to each ComboOption. Apply stays
 * disabled until markDirty.
 */
package t3.dataman.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.prefs.AppSettings;
import t3.utils.widgets.LayoutDataBuilder;

/** The Preferences window: a combo row for each setting; OK and Apply store the values edited. */
class OptionsForm extends Dialog {

    /**
     * Each row holds a label, a settings key, then two display/stored pairs; for example, "Table"
     * stores "TABLE".
     */
    private static final String[][] ROWS = {
        {"Result view", "resultViewType", "Table", "TABLE", "JSON", "JSON"},
        {"Run query on open", "runQueryOnOpen", "Yes", "true", "No", "false"},
        {"Automatic proposals", "showAutomaticProposals", "On", "true", "Off", "false"},
        {"Collection name in tab labels", "showCollectionInTabName", "Shown", "true", "Hidden", "false"},
        {"Shortcut keys in tooltips", "shortcutManager", "Shown", "true", "Hidden", "false"}};

    /**
     * Each setting's current value by key, seeded when the dialog area is built and read back when
     * settings are stored.
     */
    final Map<String, Object> values = new HashMap<>();
    final List<Runnable> refreshers = new ArrayList<>();
    /**
     * Insertion order keeps the focus and validation passes in ROWS order.
     */
    private final Map<ComboOption, String[]> rows = new LinkedHashMap<>();
    private Label description;

    OptionsForm(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 2;
        for (String[] row : ROWS) {
            values.put(row[1], AppSettings.getInstance().get(row[1]));
            Map<String, Object> options = new LinkedHashMap<>();
            options.put(row[2], row[3]);
            options.put(row[4], row[5]);
            // The first label is preselected only when the stored setting equals its stored value;
            // for example, runQueryOnOpen stored as "true" shows Yes, and any other value shows
            // No.
            rows.put(new ComboOption(this, area, row[0], row[1], options, row[AppSettings.getInstance().get(row[1]).equals(row[3]) ? 2 : 4]), row);
        }
        description = new Label(area, SWT.WRAP);
        description.setLayoutData(LayoutDataBuilder.fill().grab(true, false).span(2, 1).build());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Apply uses CLIENT_ID, starts disabled and is added before the standard OK and Cancel
        // buttons.
        createButton(parent, IDialogConstants.CLIENT_ID, "Apply", false).setEnabled(false);
        super.createButtonsForButtonBar(parent);
    }

    /** Describes the focused setting and the value it had when the form opened. */
    void onControlFocused() {
        rows.forEach((option, row) -> {
            if (option.combo.isFocusControl()) {
                description.setText(row[0] + " (was: " + option.key + ")");
            }
        });
    }

    /** OK needs every setting to have a value. */
    void updateEnablement() {
        getButton(IDialogConstants.OK_ID).setEnabled(rows.values().stream().allMatch(row -> values.containsKey(row[1])));
    }

    void validate() {
        rows.forEach((option, row) -> {
            // A combo with no selection or a key missing from values sets the prompt; when several
            // qualify, the last row checked wins.
            if (option.getSelectedIndex() < 0 || !values.containsKey(row[1])) {
                description.setText("Choose a value for " + row[0] + ".");
            }
        });
    }

    void markDirty() {
        getButton(IDialogConstants.CLIENT_ID).setEnabled(true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // OK and Apply both write every ROWS key, changed or not, and then disable Apply; super
        // then closes the dialog for OK, while Apply leaves it open.
        if (buttonId == IDialogConstants.OK_ID || buttonId == IDialogConstants.CLIENT_ID) {
            Map<String, String> changes = new HashMap<>();
            for (String[] row : ROWS) {
                changes.put(row[1], (String) values.get(row[1]));
            }
            AppSettings.getInstance().store(changes);
            getButton(IDialogConstants.CLIENT_ID).setEnabled(false);
        }
        super.buttonPressed(buttonId);
    }
}
