/*
 * Implemented by anything that can write its state out, for a later rebuild through
 * PersistentState.create.
 */
package t3.utils.state;

public interface Restorable {

    PersistentState saveSpec();
}
