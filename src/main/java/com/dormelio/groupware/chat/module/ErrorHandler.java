package com.dormelio.groupware.chat.module;

import com.google.inject.ImplementedBy;

/**
 * Interface for reporting error messages, either with a dialog box or by
 * throwing an exception.
 */
@ImplementedBy(ErrorHandlerThrowExceptionImpl.class)
public interface ErrorHandler
{
    /**
     * The default binding is ErrorHandlerThrowExceptionImpl. A dialog appears only if
     * ErrorHandlerGuiImpl is bound explicitly.
     */
    public void reportError(String msg, String title);
}
