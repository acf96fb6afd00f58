/*
 * Carries one result's name and reference; either stays null when the reply lacks that key.
 */
package com.example.android.nii.whereami;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One result of a nearby search, filled from the JSON key matching the field name.
 */
public class Place implements Serializable {

    @Key
    public String reference;

    @Key
    public String name;

}
