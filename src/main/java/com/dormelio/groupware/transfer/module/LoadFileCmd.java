package com.dormelio.groupware.transfer.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.util.I18n;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * LoadFileCmd
 * This command is used to load a file into the Transfer module.
 */
public class LoadFileCmd extends AbstractCommand implements LoadFileCommand
{

   /**
    * Must be a non-empty URL string when the command executes.
    */
   private String fileURL = null;
   /**
    * Participants are prompted unless this is set to false.
    */
   private boolean prompt = true;
   private I18n i18n = I18n.create(this);
   private Provider<TransferBean> beanProvider;

   @Inject
   public void initChatBeanProvider(Provider<TransferBean> bp)
   {
      beanProvider = bp;
   }

   /**
    * Called to set the full file location, including the transfer protocol
    * for the file.
    * @param fileURL String Full file location, including protocol.
    */
   public void setFile(String fileURL)
   {
      this.fileURL = fileURL;
   }

   /**
    * Used to subcommand to specify if the participants should be prompted to save or not
    * @param prompt boolean if true then prompt else do not prompt
    */
   public void setPromptParticipants(boolean prompt)
   {
      this.prompt = prompt;
   }

   /**
    * Executes the command.
    * The client must be online and a chair.
    * @throws CommandExecutionException Thrown if the fileURL is not set, is invalid, or is not a supported type.
    */
   protected void doexecute() throws CommandExecutionException
   {
      // Runs before any parameter check, so its failure is reported first.
      this.validateIsOnlineAndIsChair();

      if (fileURL == null || fileURL.length() < 1)
      {
         throw new CommandParameterException("File parameter must be set",
            i18n.getString(StringsProperties.LOADFILECMD_BADPARAMFILENOTSET));
      }

      try
      {
         URL u = new URL(fileURL);
         // Lowercased with a fixed locale so "HTTP" matches and the result does not depend on the
         // default locale.
         String proto = u.getProtocol().toLowerCase(Locale.ENGLISH);
       // Only agenda, http, ftp and https are accepted; "file:/a.txt" is rejected.
       if (! (proto.equals("agenda") || proto.equals("http") || proto.equals("ftp")
          || proto.equals("https")))
         {
            // Not a MalformedURLException, so it passes the catch below unchanged.
            throw new CommandParameterException("Disallowed URL: " + fileURL,
               i18n.getString(StringsProperties.LOADFILECMD_BADPARAMURLNOTSUPPORTED, new Object[] { fileURL }));
         }

         beanProvider.get().addURL(u, prompt);
      }
      catch(MalformedURLException ex)
      {
         throw new CommandParameterException("Invalid URL: " + fileURL,
            i18n.getString(StringsProperties.LOADFILECMD_BADPARAMINVALIDURL, new Object[] { fileURL }));
      }
   }
}
