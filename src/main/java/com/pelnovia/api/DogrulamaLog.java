/*
 * Holds one process-wide static log buffer. init must run before logEkle, which appends each entry
 * followed by the platform line separator.
 */
package com.pelnovia.api;

public class DogrulamaLog {
	
	public static StringBuilder log;
	public static boolean aktif;
	
	public final static String NEWLINE = System.getProperty("line.separator");
	
	public static void init(){
		log = new StringBuilder();
	}
	
	public static String loguStringOlarakAl(){
		if (log == null){
			return null;
		}
		return log.toString();
	}
	
	public static void logEkle(String logStr){
		log.append(logStr);
		log.append(NEWLINE);
	}	
}
