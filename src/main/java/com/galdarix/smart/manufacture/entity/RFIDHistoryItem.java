/*
 * Read-only record of a barcode, two RFID codes, its creator and creation time; nothing in the
 * class assigns the fields.
 */
package com.galdarix.smart.manufacture.entity;

/**
 * One past binding of two RFID tags to a barcode.
 */
public class RFIDHistoryItem {
    private String barcode;
    private String rfidCodeOne;
    private String rfidCodeTwo;
    private String createBy;
    /**
     * Kept as a plain String and never parsed into a date here.
     */
    private String createTime;

    public String getBarcode() {
        return barcode;
    }

    public String getRfidCodeOne() {
        return rfidCodeOne;
    }

    public String getRfidCodeTwo() {
        return rfidCodeTwo;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }
}
