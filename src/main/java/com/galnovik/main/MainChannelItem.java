package com.galnovik.main;

/**
 * Element type of GetUnitItems.data. No code reads its fields, so it declares none.
 */
public class MainChannelItem {
}
