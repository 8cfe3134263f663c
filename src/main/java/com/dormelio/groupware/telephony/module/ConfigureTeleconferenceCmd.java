/*
 * Validates six teleconference settings supplied through setters and, when all of them pass, hands
 * them to the telephony module's setUpSessionTeleconference in one call. The engine injects the
 * module and client provider through the two @Inject methods, the caller sets any of the string
 * fields, and doexecute then checks the caller's role and the module's availability before
 * checking each value in turn. A null field is treated as the empty string. The first value that
 * fails its check ends the command with a CommandParameterException, so the module receives either
 * all seven values or none.
 */
package com.dormelio.groupware.telephony.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.ConfigureTeleconferenceCommand;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.provider.ClientProvider;
import com.dormelio.util.I18n;
import com.dormelio.util.TelephonyUtils;
import com.google.inject.Inject;

/**
 * Command to configure teleconferencing.
 */
public class ConfigureTeleconferenceCmd
    extends AbstractCommand
    implements ConfigureTeleconferenceCommand {
    /**
     * Each of the six settings stays null until its setter runs; doexecute replaces null with ""
     * before validating, so an unset field is checked as an empty string rather than skipped.
     */
    private String participantNumber = null;
    private String participantPIN = null;
    private String moderatorNumber = null;
    private String moderatorPIN = null;
    private String sessionNumberOrSIP = null;
    private String sessionPIN = null;
    /**
     * Localizes the user-facing text of every exception this command throws.
     */
    private I18n i18n = I18n.create(this);
    /**
     * Set only through initTelephonyModule; doexecute dereferences it on its first module check,
     * so injection must happen before execution.
     */
    private TelephonyModule module;
    /**
     * Read once per execution to reach the client list whose property selects which number check
     * is used.
     */
    private ClientProvider clientProvider;

    /**
     * Provides reference to the module.
     *
     * @param module parent module
     */
    @Inject
    public void initTelephonyModule(TelephonyModule module) {
        this.module = module;
    }

    /**
     * Provide reference to the client provider.
     *
     * @param clientProvider client provider
     */
    @Inject
    public void initClientProvider(ClientProvider clientProvider) {
        this.clientProvider = clientProvider;
    }

    /**
     * Sets the participant telephone number.
     *
     * @param participantNumber telephone number
     */
    public void setParticipantNumber(String participantNumber) {
        this.participantNumber = participantNumber;
    }

    /**
     * Sets the participant telephone PIN.
     *
     * @param participantPIN telephone PIN
     */
    public void setParticipantPIN(String participantPIN) {
        this.participantPIN = participantPIN;
    }

    /**
     * Sets the moderator telephone number.
     *
     * @param moderatorNumber telephone number
     */
    public void setModeratorNumber(String moderatorNumber) {
        this.moderatorNumber = moderatorNumber;
    }

    /**
     * Sets the moderator telephone PIN.
     *
     * @param moderatorPIN telephone PIN
     */
    public void setModeratorPIN(String moderatorPIN) {
        this.moderatorPIN = moderatorPIN;
    }

    /**
     * Sets the session telephone number or SIP URI.
     *
     * @param sessionNumberOrSIP telephone number or SIP URI
     */
    public void setSessionNumberOrSIP(String sessionNumberOrSIP) {
        this.sessionNumberOrSIP = sessionNumberOrSIP;
    }

    /**
     * Sets the session telephone PIN.
     *
     * @param sessionPIN telephone PIN
     */
    public void setSessionPIN(String sessionPIN) {
        this.sessionPIN = sessionPIN;
    }

    /**
     * Configures the telephony module via a call to
     * {@link TelephonyModule#setUpSessionTeleconference(String, String,
     * String, String, String, String, String)}.<br>
     * <br>
     * Any of <code>participantNumber</code>, <code>participantPIN</code>,
     * <code>moderatorNumber</code>, <code>moderatorPIN</code>,
     * <code>sessionNumberOrSIP</code>, or <code>sessionPIN</code>
     * can be null.  If they are, the relevant value will be
     * set to "".
     *
     * @throws CommandExecutionException
     */
    @Override
    public void doexecute()
        throws CommandExecutionException {

        // Role and connection checks run first, so a caller who fails them gets that error even
        // when the parameters are also invalid.
        validateIsOnlineAndIsChair();
        if (!module.isSessionTeleconferencingAvailable()) {
            throw new CommandContextException(
                "Telephony is not available",
                i18n.getString(
                    StringsProperties.TELECONFERENCECMD_BADCONTEXTTELEPHONYNOTAVAILABLE
                )
            );
        }

        boolean valid;
        ClientList clients = clientProvider.get().getClientList();
        // Any property value other than 1 switches all three number checks below to
        // checkTelephonyNumberIsATelephoneNumber; the flag is read once, so the three checks
        // always use the same rule.
        boolean formatted = clients.getProperty(
            "Telephony.numberValidation", 1) == 1;

        String partNum = participantNumber != null ?
                         participantNumber : "";

        // Both branches only set valid; the shared if below turns a false into the
        // participant-number exception, whose localized text includes the rejected value.
        if (formatted) {
            valid = TelephonyUtils.isStringATelephoneNumber(partNum, false);
        } else {
            valid = TelephonyUtils.checkTelephonyNumberIsATelephoneNumber(
                partNum);
        }
        if (!valid) {
            throw new CommandParameterException(
                "Invalid participant telephone number",
                i18n.getString(
                    StringsProperties.CONFIGURETELECONFERENCECMD_BADPARAMETERPARTICIPANTNUMBERINVALID,
                    new Object[]{partNum}
                )
            );
        }

        String partPIN = participantPIN != null ?
                         participantPIN : "";

        // The same PIN check is applied to all three PINs, so an unset PIN passes only if
        // isStringAPin accepts "".
        if (!TelephonyUtils.isStringAPin(partPIN)) {
            throw new CommandParameterException(
                "Invalid participant PIN",
                i18n.getString(
                    StringsProperties.CONFIGURETELECONFERENCECMD_BADPARAMETERPARTICIPANTPININVALID,
                    new Object[]{partPIN}
                )
            );
        }

        String modNum = moderatorNumber != null ?
                        moderatorNumber : "";
        if (formatted) {
            valid = TelephonyUtils.isStringATelephoneNumber(modNum, false);
        } else {
            valid = TelephonyUtils.checkTelephonyNumberIsATelephoneNumber(
                modNum);
        }
        if (!valid) {
            throw new CommandParameterException(
                "Invalid moderator telephone number",
                i18n.getString(
                    StringsProperties.CONFIGURETELECONFERENCECMD_BADPARAMETERMODERATORNUMBERINVALID,
                    new Object[]{modNum}
                )
            );
        }

        String modPIN = moderatorPIN != null ?
                        moderatorPIN : "";
        if (!TelephonyUtils.isStringAPin(modPIN)) {
            throw new CommandParameterException(
                "Invalid moderator PIN",
                i18n.getString(
                    StringsProperties.CONFIGURETELECONFERENCECMD_BADPARAMETERMODERATORPININVALID,
                    new Object[]{modPIN}
                )
            );
        }

        // When no exception is thrown, exactly one of the two session outputs takes the input. A
        // value accepted as a number goes to sessNum; otherwise a value accepted as a SIP URI goes
        // to sessSIP; the other output stays "". For example, a value that fails the number check
        // but passes isStringAValidSipURI reaches the module as sessSIP, with sessNum "".
        String sessNum = "";
        String sessSIP = "";
        String sessNumOrSIP = sessionNumberOrSIP != null ?
                              sessionNumberOrSIP : "";
        if (formatted) {
            valid = TelephonyUtils.isStringATelephoneNumber(sessNumOrSIP,
                                                            false);
        } else {
            valid = TelephonyUtils.checkTelephonyNumberIsATelephoneNumber(
                sessNumOrSIP);
        }
        // The number check takes precedence, so a string both checks would accept is passed as a
        // number.
        if (valid) {
            sessNum = sessNumOrSIP;
        } else if (TelephonyUtils.isStringAValidSipURI(sessNumOrSIP)) {
            sessSIP = sessNumOrSIP;
        } else {
            throw new CommandParameterException(
                "Invalid session telephone number or SIP URI",
                i18n.getString(
                    StringsProperties.CONFIGURETELECONFERENCECMD_BADPARAMETERSESSIONNUMBERORSIPINVALID,
                    new Object[]{sessNumOrSIP}
                )
            );
        }

        String sessPIN = sessionPIN != null ?
                         sessionPIN : "";
        if (!TelephonyUtils.isStringAPin(sessPIN)) {
            throw new CommandParameterException(
                "Invalid session PIN",
                i18n.getString(
                    StringsProperties.CONFIGURETELECONFERENCECMD_BADPARAMETERSESSIONPININVALID,
                    new Object[]{sessPIN}
                )
            );
        }

        // Reached only after every check above has passed; the argument order here, with number
        // and SIP split, must match setUpSessionTeleconference's parameters.
        module.setUpSessionTeleconference(partNum, partPIN, modNum, modPIN,
                                          sessNum, sessSIP, sessPIN);
    }
}
