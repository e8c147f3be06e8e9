/*
 * Holds one subscription plan's name, price and feature list, keeping the features both as a Gson
 * JSON string and as the list passed in. getFeatures builds a new list from that JSON on each
 * call, while getOldFeatures returns the list that was given to the constructor.
 */
package com.solrivan.mobile.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TestSubPlansModel implements Serializable {

    private final String subName;
    private final String price;
    private final String features;
    private List<String> oldFeatures;

    public TestSubPlansModel(String subName, String price, List<String> features) {

        this.subName = subName;
        this.price = price;
        Gson gson = new GsonBuilder().create(); // creating gson object
        this.features = gson.toJson(features);
        this.oldFeatures = features;
    }

    public String getSubName() {
        return subName;
    }

    public String getPrice() {
        return price;
    }

    public List<String> getOldFeatures(){
        return this.oldFeatures;
    }

    public List<String> getFeatures() {
        Gson gson = new GsonBuilder().create(); // creating gson object
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Decodes the stored JSON into a new ArrayList, so a caller that changes the result leaves
        // the stored string untouched.
        return gson.fromJson(features, type);
    }

    @NotNull
    @Override
    public String toString() {
        return subName;
    }

}
