/*
 * Asks the participants to save a file the transfer bean already holds, found by name. setFileName
 * must be called before execution; doexecute checks that the client is online and a chair, rejects
 * a null name, resolves the name through the injected TransferBean provider, and passes the found
 * item's UID to the bean's prompt method.
 */
package com.dormelio.groupware.transfer.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.PromptToSaveFileCommand;
import com.dormelio.groupware.imps.filetransfer.FileTransferItem;
import com.dormelio.util.I18n;
import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * PromptToSaveFileCmd
 * This command prompts the participants to save the named file from the
 * Transfer module.
 */
public class PromptToSaveFileCmd extends AbstractCommand implements PromptToSaveFileCommand
{

   private String fileName;
   private I18n i18n = I18n.create(this);
   private Provider<TransferBean> beanProvider;

   /**
    * Guice calls this method injection after construction, supplying the provider from which the
    * TransferBean is fetched at execution time.
    */
   @Inject
   public void initChatBeanProvider(Provider<TransferBean> bp)
   {
      beanProvider = bp;
   }

   public void setFileName(String fileName)
   {
      this.fileName = fileName;
   }

   public void doexecute() throws CommandExecutionException
   {
      this.validateIsOnlineAndIsChair();

      if (fileName == null)
      {
         throw new CommandParameterException("File not specified",
            i18n.getString(StringsProperties.PROMPTTOSAVEFILECMD_BADPARAMFILENOTSET));
      }

      // A null result means no file has that name; it is reported as a parameter error with the
      // name as the message argument.
      FileTransferItem item = beanProvider.get().getFile(fileName);
      if (item == null)
      {
         throw new CommandParameterException("File not found: " + fileName,
            i18n.getString(StringsProperties.PROMPTTOSAVEFILECMD_BADPARAMFILENOTFOUND, new Object[] { fileName }));
      }

      beanProvider.get().prompt(item.getUID());
   }
}
