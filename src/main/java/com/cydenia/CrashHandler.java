package com.cydenia;

import com.cydenia.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static CrashHandler instance = null;

	public static CrashHandler getInstance() {
		if(instance == null) {
			instance = new CrashHandler();
		}

		return instance;
	}
	
	public static void reset() {
		instance =null;
	}
	
	private Thread.UncaughtExceptionHandler defaultHandler;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	
	private CrashHandler() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this); 
	}

	@Override
	public final void uncaughtException(Thread thread, final Throwable cause) {
		StringBuilder s = new StringBuilder();
		s.append(cause.getMessage());
		for(StackTraceElement o : cause.getStackTrace()) {  
			s.append("\r\n").append(o.toString());
		}
		
		File crashLogPath = new File(AppInfo.external + "Crash/");
		if(!crashLogPath.exists()) {
			crashLogPath.mkdirs();
		}
		
		try {
			FileUtils.writeFile(new File(crashLogPath, dateFormat.format(new Date()) + ".crash"),s.toString(),true);
		} catch (IOException e) {
		}
		
		if(defaultHandler != null){
			defaultHandler.uncaughtException(thread, cause);
		}
	}

}
