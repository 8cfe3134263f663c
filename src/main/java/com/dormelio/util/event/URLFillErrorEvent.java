package com.dormelio.util.event;

import java.util.EventObject;

/**
 * A fill error with the dispositions offered for it (a mask of 1 cancel, 2 continue, 4 retry,
 * 8 restart). The disposition is the lowest one still offered.
 */
public class URLFillErrorEvent extends EventObject
{
	/** Names of the dispositions 1, 2, 4 and 8 */
	private static final String[] NAMES = { "cancel", "continue", "retry", "restart" };

	/** The kind of error */
	private final int type;

	/** The failure, may be null */
	private final Throwable cause;

	/** Message for the user, or null */
	private final String message;

	/** The dispositions offered */
	private int mask;

	/**
	 * Creates an event.
	 *
	 * @param source the source of the fill
	 * @param type the kind of error
	 * @param cause the failure
	 * @param mask the dispositions offered
	 */
	public URLFillErrorEvent(Object source, int type, Throwable cause, int mask)
	{
		this(source, type, cause, null, mask);
	}

	/**
	 * Creates an event with a message for the user.
	 *
	 * @param source the source of the fill
	 * @param type the kind of error
	 * @param cause the failure, may be null
	 * @param message message for the user
	 * @param mask the dispositions offered
	 */
	public URLFillErrorEvent(Object source, int type, Throwable cause, String message, int mask)
	{
		super(source);
		this.type = type;
		this.cause = cause;
		this.message = message;
		this.mask = mask;
	}

	/**
	 * Withdraws a disposition from the offer.
	 *
	 * @param disposition the disposition
	 */
	public void removeDispositionFromMask(int disposition)
	{
		mask &= ~disposition;
	}

	/**
	 * Tells whether restart is offered.
	 *
	 * @return true if restart is offered
	 */
	public boolean isRestartable()
	{
		return (mask & 8) != 0;
	}

	/**
	 * Returns the dispositions offered.
	 *
	 * @return the mask
	 */
	public int getDispositionMask()
	{
		return mask;
	}

	/**
	 * Returns the disposition: the lowest one offered, or 0 when none is.
	 *
	 * @return the disposition
	 */
	public int getDisposition()
	{
		return Integer.lowestOneBit(mask);
	}

	/**
	 * Returns the failure.
	 *
	 * @return the failure, may be null
	 */
	public Throwable getCause()
	{
		return cause;
	}

	/**
	 * Returns the message for the user, else that of the failure.
	 *
	 * @return the message, may be null
	 */
	public String getMessage()
	{
		if (message != null || cause == null)
			return message;
		return cause.getLocalizedMessage();
	}

	/**
	 * Returns the name of a disposition.
	 *
	 * @param disposition 1, 2, 4 or 8
	 * @return its name, or the number
	 */
	public static String getDispositionName(int disposition)
	{
		int i = Integer.numberOfTrailingZeros(disposition);
		if (Integer.bitCount(disposition) == 1 && i < NAMES.length)
			return NAMES[i];
		return String.valueOf(disposition);
	}

	@Override
	public String toString()
	{
		return "URLFillErrorEvent[type=" + type + ", mask=" + mask + ", message=" + getMessage()
				+ "]";
	}
}
