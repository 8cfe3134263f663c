package com.dormelio.platform;

/**
 * The running application as registered with the platform through
 * {@link PlatformAPI#setApplication(PlatformApp)}.
 */
public interface PlatformApp
{
}
