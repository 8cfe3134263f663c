/*
 * Starts the session's teleconference connection by calling the module's sendConnect, but only
 * after four checks pass in order: the caller is online and chair, teleconferencing is available,
 * a teleconference has been set up, and the module reports it is disconnected. Each failed module
 * check throws a CommandContextException with localized text.
 */
package com.dormelio.groupware.telephony.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.ConnectTeleconferenceCommand;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

/**
 *	Command to initiate telephony connection
 */
public class ConnectTeleconferenceCmd
	extends AbstractCommand
	implements ConnectTeleconferenceCommand {

	private I18n i18n = I18n.create(this);
	private TelephonyModule module;

	/**
	 * Provide reference to telephony module
	 *
	 * @param module telephony module
	 */
	@Inject
	public void initTelephonyModule(TelephonyModule module) {
		this.module = module;
	}

	/**
	 * The checks go from broadest to narrowest, so an unconfigured session reports "not
	 * configured" before its connection state is examined.
	 */
	@Override
	public void doexecute()
		throws CommandExecutionException {

		validateIsOnlineAndIsChair();
		if (!module.isSessionTeleconferencingAvailable()) {
			throw new CommandContextException(
				"Telephony is not available",
				i18n.getString(
					StringsProperties.TELECONFERENCECMD_BADCONTEXTTELEPHONYNOTAVAILABLE)
				);
		}
		if (!module.isSessionTeleconferenceSetUp()) {
			throw new CommandContextException(
				"Teleconference is not configured",
				i18n.getString(
					StringsProperties.TELECONFERENCECMD_BADCONTEXTNOTCONFIGURED)
				);
		}
		if (!module.isDisconnected()) {
			throw new CommandContextException(
				"Teleconference is already connected",
				i18n.getString(
					StringsProperties.CONNECTTELECONFERENCECMD_BADCONTEXTALREADYCONNECTED)
				);
		}

		module.sendConnect();
	}
}
