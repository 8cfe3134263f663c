/*
 * Reports errors in an error-type message dialog over the provided Frame, an alternative to the
 * exception-throwing default named by ErrorHandler's annotation.
 */
package com.dormelio.groupware.chat.module;

import com.dormelio.gui.ModalDialog;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Implementation that reports errors in a message dialog.
 */
public class ErrorHandlerGuiImpl implements ErrorHandler
{
    /**
     * The frame is fetched through the provider on each error, not at construction.
     */
    private Provider<Frame> frameProvider;
    
    @Inject
    public ErrorHandlerGuiImpl(Provider<Frame> frame)
    {
        frameProvider = frame;
    }

    @Override
    public void reportError(String msg, String title)
    {
        ModalDialog.showMessageDialogAsync(-1, (Component) frameProvider.get(), msg, title, JOptionPane.ERROR_MESSAGE);
    }
}
