/*
 * Lets a tab answer whether it may be closed now.
 */
package t3.utils;

public interface ClosableTab {

    boolean canClose();
}
