package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.util.Preferences;
import com.dormelio.util.image.SizeProvider;

import java.awt.Dimension;

/**
 * provides target size for auto-scaling images
 */
public class AutoScaleSizeProvider implements SizeProvider
{
    private Preferences prefs;
    private String ownerPrefix;

    /**
     * creates a new AutoScaleSizeProvider
     *
     * @param prefs preferences to use for retrieving current setings
     * @param ownerPrefix prefix to use for preferences
     */
    public AutoScaleSizeProvider(Preferences prefs, String ownerPrefix)
    {
        this.prefs = prefs;
        this.ownerPrefix = ownerPrefix;
    }

    public Dimension getSize()
    {
        // The preferences are read on every call, so a changed setting applies to the next image
        // without a new provider. With prefix "wb" the keys are "wb.importScreenSizeWidth" and
        // "wb.importScreenSizeHeight", with defaults of 1014 by 835.
        return new Dimension(prefs.getIntegerSetting(
            ownerPrefix + ".importScreenSizeWidth", 1014),
            prefs.getIntegerSetting(ownerPrefix + ".importScreenSizeHeight",
            835));
    }
}
