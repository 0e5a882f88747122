/*
 * Subclasses the AndroidX FileProvider without adding anything, giving the app its own provider
 * class.
 */
package com.selmetec.name.ringtone.maker.helpers;

public class FileProvider extends androidx.core.content.FileProvider {
}
