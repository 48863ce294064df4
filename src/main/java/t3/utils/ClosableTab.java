package t3.utils;

/**
 * A tab that is asked before it closes.
 */
public interface ClosableTab {

    boolean canClose();
}
