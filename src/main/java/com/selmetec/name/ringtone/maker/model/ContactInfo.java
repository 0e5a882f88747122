/*
 * Plain holder for one contact's name, number and a color value.
 */
package com.selmetec.name.ringtone.maker.model;

public class ContactInfo {
    public String mContactName;
    public String mContactNumber;
    public int mColor;

}
