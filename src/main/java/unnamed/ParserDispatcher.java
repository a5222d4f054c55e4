package unnamed;

public final class ParserDispatcher {
	static FileWriter parserThread;
	public static Thread thread;
	public static boolean threadReady;

    FileWriter pending;

    static void dispatch(FileWriter writer) {
        if (thread == null) {
        	ParserDispatcher.parserThread = writer;
            threadReady = false;
            thread = new WorkerThread();
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            return;
        }
        synchronized(thread) {
        	ParserDispatcher.parserThread = writer;
            thread.notify();
        }
    }
}
