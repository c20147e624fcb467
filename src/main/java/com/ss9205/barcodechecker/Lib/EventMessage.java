/*
 * Holds one Target, CATEGORY or BARCODE, which is fixed when the message is built.
 */
package com.ss9205.barcodechecker.Lib;

public class EventMessage {
    public final Target target;

    public enum Target{
        CATEGORY,BARCODE;
    }
    public EventMessage(Target target){
        this.target = target;
    }

}
