package com.galnovik.main;

/**
 * Element type of GetPhoneStateItems.data. No code reads its fields, so it declares none.
 */
public class ContactsItem {
}
