package com.dormelio.util.log;

import java.util.EventListener;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Exception reporting: each exception that {@link LogSupport} reports is handed to the
 * registered listeners, which may add extra fields to the report.
 */
public final class ExTRASupport
{
	/**
	 * Receives the exception reports.
	 */
	public interface ExceptionListener extends EventListener
	{
		/**
		 * Called for each reported exception, on the thread that reports it.
		 *
		 * @param ev the report
		 */
		void exceptionReported(ExceptionEvent ev);
	}

	/**
	 * One exception report.
	 */
	public static class ExceptionEvent extends EventObject
	{
		private static final long serialVersionUID = 1L;

		/** Extra fields of the report, in the order added. */
		private final Map<String, Object> extraFields = new LinkedHashMap<String, Object>();

		/**
		 * Creates a report.
		 *
		 * @param src the object or class reporting
		 */
		ExceptionEvent(Object src)
		{
			super(src);
		}

		/**
		 * Returns the extra fields of the report; listeners may add to them.
		 *
		 * @return the modifiable field map
		 */
		public Map<String, Object> getExtraFields()
		{
			return extraFields;
		}
	}

	/** The registered listeners. */
	private static final List<ExceptionListener> LISTENERS =
			new CopyOnWriteArrayList<ExceptionListener>();

	/** No instances. */
	private ExTRASupport()
	{
	}

	/**
	 * Registers a listener for exception reports.
	 *
	 * @param l the listener
	 */
	public static void addExceptionListener(ExceptionListener l)
	{
		LISTENERS.add(l);
	}

	/**
	 * Removes a listener added by {@link #addExceptionListener}.
	 *
	 * @param l the listener
	 */
	public static void removeExceptionListener(ExceptionListener l)
	{
		LISTENERS.remove(l);
	}

	/**
	 * Reports an exception to the listeners.
	 *
	 * @param src the object or class reporting
	 * @return the extra fields the listeners added
	 */
	static Map<String, Object> report(Object src)
	{
		ExceptionEvent ev = new ExceptionEvent((src == null) ? ExTRASupport.class : src);
		for (ExceptionListener l : LISTENERS)
			l.exceptionReported(ev);
		return ev.getExtraFields();
	}
}
