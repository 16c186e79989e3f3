package cm.cheer.hula.common;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any uncaught exception ends the process with status 0; nothing is logged or rethrown.
		System.exit(0);
	}

}
