/*
 * Declares two private maps from integer keys to strings, with no accessors and no initialization.
 */
package com.fensalin.Batwa.Model;

import java.util.HashMap;

public class CityCode {

    private HashMap<Integer, String> mCirlceCode;
    private HashMap<Integer, String> mOpratorCode;

}
