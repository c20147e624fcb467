/*
 * The export output formats, ZIP or TXT, picked from a preference.
 */
package com.ss9205.barcodechecker.Lib;

public enum ExportType {
    ZIP, TXT
}
