/*
 * Ends the session's teleconference connection through the module's disconnect, using the same
 * checks as the connect command except the last. The caller must be online and chair,
 * teleconferencing must be available and set up, and the module must not report itself
 * disconnected. Each failed module check throws a CommandContextException with localized text, and
 * disconnect is called only after all of them pass.
 */
package com.dormelio.groupware.telephony.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.DisconnectTeleconferenceCommand;
import com.dormelio.util.I18n;
import com.google.inject.Inject;

/**
 *	Command to stop telephony connection
 */
public class DisconnectTeleconferenceCmd
	extends AbstractCommand
	implements DisconnectTeleconferenceCommand {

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
		// This test is the inverse of the connect command's, so for a given value of
		// isDisconnected at most one of the two commands gets past this check.
		if (module.isDisconnected()) {
			throw new CommandContextException(
				"Teleconference is not connected",
				i18n.getString(
					StringsProperties.TELECONFERENCECMD_BADCONTEXTNOTCONNECTED)
				);
		}

		module.disconnect();
	}
}
