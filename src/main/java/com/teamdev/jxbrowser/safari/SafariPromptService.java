/*
 * Connects the browser peer's page dialogs to the application's PromptService and HTTP security
 * handler. The constructor installs a dialog creator on the peer. Each create method returns a
 * dialog object whose showDialog builds a DialogParams or PromptDialogParams, hands it to the
 * service found in BrowserServices, and maps the returned CloseStatus to a DialogAction. The
 * service is looked up again on each call, so the current one is always used. Alerts,
 * confirmations and prompts fall back to OK when there is no service or it throws, while
 * certificate checks fall back to CANCEL.
 */
package com.teamdev.jxbrowser.safari;

import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptDialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.security.HttpSecurityAction;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import com.teamdev.jxbrowser.security.SecurityProblem;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.DialogCreator;
import com.teamdev.jxbrowser.webkit.WebBrowserDialog;
import com.teamdev.jxbrowser.webkit.WebBrowserInputDialog;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for interacting between JxBrowser and Swing based dialogs.
 * It provides ability to specified prompt service for Java browser window.
 *
 */
class SafariPromptService {

    /**
     * Its only effect is to give the browser's peer a new dialog creator; the service object
     * itself keeps no state.
     */
    SafariPromptService(SafariBrowser browser) {
        browser.getPeer().setDialogCreator(new SafariDialogCreator(browser));
    }

    /**
     * The browser passed in supplies the parent component for every dialog and the security
     * handler consulted for certificate problems.
     */
    private class SafariDialogCreator implements DialogCreator {

        /**
         * The same title is sent with every DialogParams built here.
         */
        private static final String TITLE = "JxBrowser";

        private SafariBrowser browser;

        private SafariDialogCreator(SafariBrowser browser) {
            this.browser = browser;
        }

        public WebBrowserDialog createAlert(final String message) {
            return new WebBrowserDialog() {
                // The parent argument is ignored and the browser's own component is passed
                // instead. Any exception from the service is swallowed, so an alert always reports
                // OK.
                public DialogAction showDialog(Component parent) {
                    PromptService promptService = BrowserServices.getInstance().getPromptService();
                    if (promptService != null) {
                        try {
                            promptService.alertRequested(new DialogParams(browser, message, TITLE, browser.getComponent()));
                        } catch (Exception ignored) {
                            // Ignore all exceptions.
                        }
                    }
                    return DialogAction.OK;
                }
            };
        }

        public WebBrowserDialog createConfirmation(final String message) {
            return new WebBrowserDialog() {
                // Only an explicit CANCEL from the service yields CANCEL. A null status, OK, a
                // missing service or an exception all confirm, so a service that throws makes the
                // page's confirm behave as if the user accepted.
                public DialogAction showDialog(Component parent) {
                    PromptService promptService = BrowserServices.getInstance().getPromptService();
                    if (promptService != null) {
                        try {
                            CloseStatus closeStatus =
                                    promptService.confirmationRequested(new DialogParams(browser, message, TITLE, browser.getComponent()));
                            if (closeStatus != null && closeStatus == CloseStatus.CANCEL) {
                                return DialogAction.CANCEL;
                            } else {
                                return DialogAction.OK;
                            }
                        } catch (Exception e) {
                            return DialogAction.OK;
                        }
                    } else {
                        return DialogAction.OK;
                    }
                }
            };
        }

        public WebBrowserInputDialog createPrompt(final String message, final String defaultValue) {
            return new WebBrowserInputDialog() {
                // Starts as the page's default value and is replaced only on an OK status, so
                // getValue returns the default after a cancel, an exception or a null status.
                private String resultValue = defaultValue;

                public String getValue() {
                    return resultValue;
                }

                public DialogAction showDialog(Component parent) {
                    PromptService promptService = BrowserServices.getInstance().getPromptService();
                    if (promptService != null) {
                        try {
                            PromptDialogParams promptDialogParams = new PromptDialogParams(
                                    browser, message, TITLE, defaultValue, browser.getComponent());
                            CloseStatus result = promptService.promptRequested(
                                    promptDialogParams
                            );
                            // On OK the text the service stored in promptDialogParams becomes the
                            // result; CANCEL keeps the default; a null status reports OK but also
                            // keeps the default value.
                            if (result != null && result == CloseStatus.OK) {
                                resultValue = promptDialogParams.getValue();
                                return DialogAction.OK;
                            } else if (result != null && result == CloseStatus.CANCEL) {
                                return DialogAction.CANCEL;
                            } else {
                                return DialogAction.OK;
                            }
                        } catch (Exception e) {
                            return DialogAction.OK;
                        }
                    } else {
                        return DialogAction.OK;
                    }
                }
            };
        }

        /**
         * The url is used only in the fallback message. A handler answer of CONTINUE accepts
         * without asking, DEFAULT defers to the prompt service, and any other action rejects.
         */
        public WebBrowserDialog createCertificate(final String url) {
            return new WebBrowserDialog() {
                public DialogAction showDialog(Component parent) {
                    HttpSecurityAction action = fireSecurityProblem();
                    if (action == HttpSecurityAction.CONTINUE) {
                        return DialogAction.OK;
                    } else if (action == HttpSecurityAction.DEFAULT) {
                        return showCertificateErrorDialog(url);
                    } else {
                        return DialogAction.CANCEL;
                    }
                }
            };
        }

        /**
         * Unlike the other dialogs, the failure paths here reject: a missing service or an
         * exception gives CANCEL. A null or non-CANCEL status accepts.
         */
        private DialogAction showCertificateErrorDialog(String url) {
            PromptService promptService = BrowserServices.getInstance().getPromptService();
            if (promptService != null) {
                // The url is inserted twice into the text the service receives.
                String message = "<html><b>JxBrowser can't verify the identity of the website \"" + url + "\".</b>\n"
                        + "<html><p></p>The certificate for this website was signed by an unknown certifying authority.\n"
                        + "You might be connecting to a website that is pretending to be \n"
                        + "\"" + url + "\" which could put your confidential information at risk.\n"
                        + "\nWould you like to connect to the website anyway?\n\n";

                CloseStatus status;
                try {
                    status = promptService.badCertificateRequested(
                            new DialogParams(browser, message, TITLE, browser.getComponent()));
                    if (status != null && status == CloseStatus.CANCEL) {
                        return DialogAction.CANCEL;
                    } else {
                        return DialogAction.OK;
                    }
                } catch (Exception e) {
                    return DialogAction.CANCEL;
                }
            } else {
                return DialogAction.CANCEL;
            }
        }

        /**
         * Reports one NOT_TRUSTED_CERTIFICATE problem to the browser's handler. A missing handler
         * or a null answer both become DEFAULT, which sends the decision to the prompt service.
         */
        private HttpSecurityAction fireSecurityProblem() {
            HttpSecurityHandler httpSecurityHandler = browser.getHttpSecurityHandler();
            if (httpSecurityHandler != null) {
                Set<SecurityProblem> problems = new HashSet<SecurityProblem>();
                problems.add(SecurityProblem.NOT_TRUSTED_CERTIFICATE);
                HttpSecurityAction action = httpSecurityHandler.onSecurityProblem(problems);
                if (action != null) {
                    return action;
                }
            }

            return HttpSecurityAction.DEFAULT;
        }
    }
}
