package com.teamdev.jxbrowser.safari;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptDialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.security.HttpSecurityAction;
import com.teamdev.jxbrowser.webkit.DialogAction;
import com.teamdev.jxbrowser.webkit.DialogCreator;
import com.teamdev.jxbrowser.webkit.WebBrowserInputDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The page dialogs of a Safari browser going to the prompt service.
 */
class SafariPromptServiceTest
{
	@AfterEach
	void noService()
	{
		BrowserServices.getInstance().setPromptService(null);
	}

	@Test
	void pageDialogsAndCertificate()
	{
		SafariBrowser browser = new SafariBrowser();
		DialogCreator dialogs = browser.getPeer().getDialogCreator();
		String url = "https://localhost/";
		// Without a service pages go on, but a doubtful certificate is refused.
		assertEquals(DialogAction.OK, dialogs.createConfirmation("Sure?").showDialog(null));
		assertEquals(DialogAction.CANCEL, dialogs.createCertificate(url).showDialog(null));

		List<String> asked = new CopyOnWriteArrayList<String>();
		BrowserServices.getInstance().setPromptService(new PromptService()
		{
			public void alertRequested(DialogParams params)
			{
				asked.add(params.getMessage());
			}

			public CloseStatus confirmationRequested(DialogParams params)
			{
				return CloseStatus.CANCEL;
			}

			public CloseStatus promptRequested(PromptDialogParams params)
			{
				params.setValue(params.getValue() + "!");
				return CloseStatus.OK;
			}

			public CloseStatus badCertificateRequested(DialogParams params)
			{
				asked.add(params.getMessage());
				return CloseStatus.OK;
			}
		});
		assertEquals(DialogAction.OK, dialogs.createAlert("Hi").showDialog(null));
		assertEquals(DialogAction.CANCEL, dialogs.createConfirmation("Sure?").showDialog(null));
		WebBrowserInputDialog prompt = dialogs.createPrompt("Name?", "Ann");
		assertEquals(DialogAction.OK, prompt.showDialog(null));
		assertEquals("Ann!", prompt.getValue());
		assertEquals(DialogAction.OK, dialogs.createCertificate(url).showDialog(null));
		assertEquals("Hi", asked.get(0));
		assertTrue(asked.get(1).contains("\"" + url + "\""), asked.get(1));

		// The security handler decides before the service.
		browser.setHttpSecurityHandler(problems -> HttpSecurityAction.CANCEL);
		assertEquals(DialogAction.CANCEL, dialogs.createCertificate(url).showDialog(null));
		browser.setHttpSecurityHandler(problems -> HttpSecurityAction.CONTINUE);
		assertEquals(DialogAction.OK, dialogs.createCertificate(url).showDialog(null));
		assertEquals(2, asked.size());
	}
}
