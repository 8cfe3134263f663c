/*
 * Maps each Mac PowerPoint loader and progress-watcher message constant to its dotted property
 * name, which propName() returns, falling back to name() when no string was given.
 */
package com.dormelio.groupware.whiteboard.module.presentations.macos;

import com.dormelio.util.PropertiesEnum;

public enum StringsProperties implements PropertiesEnum
{
    MACPPTLOADER_POSTPROGRESSTITLE("MacPPTLoader.postProgressTitle"),
    MACPPTLOADER_POSTPROGRESSMESSAGE("MacPPTLoader.postProgressMessage"),
    /**
     * The stored key is "postProgressInitialNote", not a lower-cased form of the constant name, so
     * this name must be looked up through propName().
     */
    MACPPTLOADER_POSTPROGRESSINITNOTE("MacPPTLoader.postProgressInitialNote"),
    MACPPTLOADER_POSTPROGRESSNOTE("MacPPTLoader.postProgressNote"),
    MACPPTLOADER_TIMEOUTWARNINGMSG("MacPPTLoader.timeoutWarningMsg"),
    PROGRESSWATCHER_TITLE("ProgressWatcher.title"),
    PROGRESSWATCHER_MESSAGE("ProgressWatcher.message"),
    PROGRESSWATCHER_INITIALNOTE("ProgressWatcher.initialNote"),
    PROGRESSWATCHER_PROGRESSMETADATANOTE("ProgressWatcher.progressMetaDataNote"),
    PROGRESSWATCHER_PROGRESSNOTE("ProgressWatcher.progressNote"),
    PROGRESSWATCHER_STRIPIMAGESNOTE("ProgressWatcher.stripImagesNote"),
    PROGRESSWATCHER_GENIMAGESNOTE("ProgressWatcher.genImagesNote");
    private String propertyName;

    private StringsProperties()
    {
    }

    private StringsProperties(String propName)
    {
        propertyName = propName;
    }

    /**
     * For example, PROGRESSWATCHER_TITLE returns "ProgressWatcher.title".
     */
    public String propName()
    {
        return propertyName == null ? name() : propertyName;
    }
}
