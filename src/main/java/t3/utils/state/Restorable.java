package t3.utils.state;

/**
 * A tab that saves its state for the next start.
 */
public interface Restorable {

    PersistentState saveSpec();
}
