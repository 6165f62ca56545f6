/*
 * Lets timeline views read an item's id and range without knowing its type.
 */
package com.rd.veuisdk.model;

/**
 * An item shown on a timeline strip: an id and a range in ms.
 */
public interface ISubStickerInfo {
    int getId();

    long getStart();

    long getEnd();
}
