package t3.utils;

/**
 * A daemon thread with a name, for work off the UI thread.
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable task, String name) {
        super(task, name);
        setDaemon(true);
    }
}
