/*
 * Hands file writers to a single low-priority worker thread. The first call starts the thread with
 * the writer as queue head. Later calls append the writer to the linked queue under the thread's
 * lock and wake the worker.
 */
package unnamed;

public final class ParserDispatcher {
	static FileWriter queue;
	public static Thread thread;
	public static boolean threadReady;

    FileWriter pending;

    static synchronized void dispatch(FileWriter writer) {
        if (thread == null) {
        	ParserDispatcher.queue = writer;
            threadReady = false;
            thread = new WorkerThread();
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            return;
        }
        synchronized(thread) {
            FileWriter last = queue;
            while (last != null && last != writer && last.next != null) last = last.next;
            if (last == null) ParserDispatcher.queue = writer;
            else if (last != writer) last.next = writer;
            thread.notify();
        }
    }
}
