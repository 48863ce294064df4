/*
 * A named daemon thread, so it never keeps the JVM running at exit.
 */
package t3.utils;

public class NamedThread extends Thread {

    public NamedThread(Runnable task, String name) {
        super(task, name);
        setDaemon(true);
    }
}
