package com.dormelio.engine.command;

/**
 * Configures the session teleconference.
 */
public interface ConfigureTeleconferenceCommand
	extends Command
{
	/** @param participantNumber telephone number */
	void setParticipantNumber(String participantNumber);

	/** @param participantPIN telephone PIN */
	void setParticipantPIN(String participantPIN);

	/** @param moderatorNumber telephone number */
	void setModeratorNumber(String moderatorNumber);

	/** @param moderatorPIN telephone PIN */
	void setModeratorPIN(String moderatorPIN);

	/** @param sessionNumberOrSIP telephone number or SIP URI */
	void setSessionNumberOrSIP(String sessionNumberOrSIP);

	/** @param sessionPIN telephone PIN */
	void setSessionPIN(String sessionPIN);
}
