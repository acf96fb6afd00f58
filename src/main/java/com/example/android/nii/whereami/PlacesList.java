/*
 * Holds a parsed response, a status string plus a list of Place results.
 */
package com.example.android.nii.whereami;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable{

    @Key
    public String status;

    @Key
    public List<Place> results;

}
