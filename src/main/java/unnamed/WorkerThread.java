/*
 * Hands queued data links to one background thread: it takes the head of ParserDispatcher's shared
 * queue under this thread's monitor and raises threadReady while the queue is empty. Each link
 * runs outside the lock, so new links can be queued meanwhile, and an interrupt during the wait
 * ends the thread.
 */
package unnamed;

/** ParserDispatcher's thread: runs the waiting data links one after the other, off the drawing thread. */
final class WorkerThread extends Thread {
    public void run() {
        while (true) {
            FileWriter link;
            synchronized (this) {
                while ((link = ParserDispatcher.queue) == null) {
                    ParserDispatcher.threadReady = true;
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                ParserDispatcher.queue = link.next;
                link.next = null;
                ParserDispatcher.threadReady = false;
            }
            try {
                // A failing link is only printed, and the loop goes on to the next one.
                link.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
