package com.selmetec.name.ringtone.maker.helpers;

import c.h.e.b_2;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class FileProvider extends b_2 {
}
