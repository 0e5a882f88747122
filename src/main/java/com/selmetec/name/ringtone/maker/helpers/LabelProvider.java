/*
 * Declares one lookup that turns an integer label id into its text.
 */
package com.selmetec.name.ringtone.maker.helpers;

public interface LabelProvider {
    String getLabel(int labelId);
}
