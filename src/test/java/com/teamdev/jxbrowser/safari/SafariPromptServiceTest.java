/*
 * Checks that a Safari browser's page dialogs and certificate prompts, raised through its UI
 * delegate and dialog creator, follow the prompt service registered in the shared BrowserServices
 * singleton. The test first runs with no service. It then installs a service whose alert and
 * certificate messages go into a list. Finally it puts an HTTP security handler in front of that
 * service. The service is process-wide state, so it is cleared after each test.
 */
package com.teamdev.jxbrowser.safari;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptDialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.security.HttpSecurityAction;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.DialogCreator;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.events.UIEvents;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The page dialogs of a Safari browser, raised through its web view's UI delegate, going to the
 * prompt service.
 */
@Timeout(10)
class SafariPromptServiceTest
{
	@AfterEach
	void noService()
	{
		// Without this reset, the service installed below would keep answering dialogs in later
		// tests.
		BrowserServices.getInstance().setPromptService(null);
	}

	@Test
	void pageDialogsAndCertificate()
	{
		SafariBrowser browser = new SafariBrowser();
		DialogCreator dialogs = browser.getPeer().getDialogCreator();
		UIEvents events = browser.getPeer().getUIDelegate();
		String url = "https://localhost/";
		// Without a service pages go on, but a doubtful certificate is refused.
		events.confirmMessage(0, new NSString("Sure?").getValue(), 0);
		// Read right after confirmMessage, this reports that confirmation's answer.
		assertTrue(events.didConfirmationClose());
		assertEquals(DialogAction.CANCEL, dialogs.createCertificate(url).showDialog(null));

		// Holds the alert and certificate messages in arrival order; the assertions below index
		// into it, so the alert must come first.
		List<String> asked = new CopyOnWriteArrayList<String>();
		BrowserServices.getInstance().setPromptService(new PromptService()
		{
			public void alertRequested(DialogParams params)
			{
				asked.add(params.getMessage());
			}

			public CloseStatus confirmationRequested(DialogParams params)
			{
				// Cancelling makes didConfirmationClose report false below.
				return CloseStatus.CANCEL;
			}

			public CloseStatus promptRequested(PromptDialogParams params)
			{
				// The page's default "Ann" comes back as "Ann!", which didInputClose then hands
				// out.
				params.setValue(params.getValue() + "!");
				return CloseStatus.OK;
			}

			public CloseStatus badCertificateRequested(DialogParams params)
			{
				asked.add(params.getMessage());
				// OK here turns into DialogAction.OK from the certificate dialog.
				return CloseStatus.OK;
			}
		});
		events.alertMessage(0, new NSString("Hi").getValue(), 0);
		events.confirmMessage(0, new NSString("Sure?").getValue(), 0);
		assertFalse(events.didConfirmationClose());
		events.inputMessage(0, new NSString("Name?").getValue(), new NSString("Ann").getValue(), 0);
		// didInputClose returns the raw address of an NSString; wrapping it and reading UTF8String
		// gives the Java text back.
		assertEquals("Ann!", new NSString(new Pointer.Void(events.didInputClose())).UTF8String().getValue());
		assertEquals(DialogAction.OK, dialogs.createCertificate(url).showDialog(null));
		assertEquals("Hi", asked.get(0));
		// The message must contain the URL in double quotes; the actual text is shown if it does
		// not.
		assertTrue(asked.get(1).contains("\"" + url + "\""), asked.get(1));

		// The security handler decides before the service.
		browser.setHttpSecurityHandler(problems -> HttpSecurityAction.CANCEL);
		// A CANCEL from the handler wins without asking the service.
		assertEquals(DialogAction.CANCEL, dialogs.createCertificate(url).showDialog(null));
		browser.setHttpSecurityHandler(problems -> HttpSecurityAction.CONTINUE);
		assertEquals(DialogAction.OK, dialogs.createCertificate(url).showDialog(null));
		// Still two entries: neither prompt decided by the handler reached the service.
		assertEquals(2, asked.size());
	}
}
