/*
 * Severity of a toast; Notifier logs it and stores it on the toast shell.
 */
package t3.utils.gui.dialogs.toast;

public enum NotificationLevel {
    INFO
}
