/**
 * 输出日志控制台的代码
 * 
 */
public final class Logger {
	
	/**
	 * 输出信息
	 * 
	 * @param str
	 */
	public static final void println(String str) {
		 // All log output goes through this single method, so redirecting or silencing logs needs
		 // only one edit here.
		 System.out.println(str);
	}
}
