package cm.cheer.hula.common;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any uncaught exception is logged and ends the process with a failure status.
		ex.printStackTrace();
		System.exit(1);
	}

}
