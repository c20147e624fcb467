/*
 * Three sort orders: NAME, DATEDESC and DATEASEC.
 */
package com.ss9205.barcodechecker.Lib;

public enum SortOrder {
    NAME, DATEDESC, DATEASEC
}
