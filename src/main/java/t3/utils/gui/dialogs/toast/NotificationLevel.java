package t3.utils.gui.dialogs.toast;

/**
 * How important a notification is.
 */
public enum NotificationLevel {
    INFO
}
