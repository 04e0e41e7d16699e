package mellano.uams.log;

/**
 * Decides once per bundle which events are logged.
 */
public interface UamsLogGlobalFilter {

	public boolean isLoggable(UamsLogEventBundle eventSource, String eventName);
}
