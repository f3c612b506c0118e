/*
 * Contract for a parsed NDEF record that can supply text for display.
 */
package com.galdarix.smart.manufacture.read;

public interface ParsedNdefRecord {

    public String getViewText();
}
