/*
 * Stand-in for the Windows Core Audio back end (native WASAPI code, not here): it runs the Java
 * Sound back end, which reaches the in-memory sound card of com.dormelio.stubs.sound.
 */
package com.dormelio.groupware.audio.module.windows;

import com.dormelio.groupware.audio.module.javasound.JavaSoundAudioSupport;

/**
 * Audio on Windows Vista and later.
 */
public class CoreAudio extends JavaSoundAudioSupport
{
}
