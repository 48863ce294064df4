/*
 * Holds the target that completion and runs read; the field is volatile, so a target set on one
 * thread is seen by reads on another.
 */
package t3.utils.query.sql.context;

/**
 * The current target of an SQL editor, shared by its completion and its runs.
 */
public class SqlContext {

    private volatile SqlTarget target;

    public SqlContext(SqlTarget target) {
        this.target = target;
    }

    public SqlTarget getTarget() {
        return target;
    }

    public void setTarget(SqlTarget target) {
        this.target = target;
    }
}
