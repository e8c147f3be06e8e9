/*
 * Holds a search result with status, picture URLs, an episode flag, category and cast lists, genre
 * as one string, synopsis, info, maturity level, length, banner and two URLs. Each field carries
 * Expose and a SerializedName equal to its own name, so JSON keys match field names; Expose only
 * matters when the Gson instance is built to honor it. One thirteen-argument constructor sets
 * every field, and each field has a getter and setter pair.
 */
package com.solrivan.mobile.Apiresponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Searchresp {
@Expose
@SerializedName("status")
String status;
@Expose
@SerializedName("pictures_urls")
List<String> pictures_urls;
/**
 * Primitive, so it reads as false rather than null when the key is absent.
 */
@Expose
@SerializedName("hasOtherEpisodes")
boolean hasOtherEpisodes;
@Expose
@SerializedName("category")
List<String> category;
@Expose
@SerializedName("cast")
List<String> cast;
/**
 * A single string here, not a list like cast and category.
 */
@Expose
@SerializedName("genre")
String genre;
@Expose
@SerializedName("synopsis")
String synopsis;
@Expose
@SerializedName("info")
String info;
@Expose
@SerializedName("maturityLevel")
String maturityLevel;
@Expose
@SerializedName("movie_length")
String movie_length;
@Expose
@SerializedName("banner")
String banner;
@Expose
@SerializedName("url_1")
String url_1;
@Expose
@SerializedName("url_2")
String url_2;

    /**
     * There is no no-argument constructor, so Gson builds instances without running this one;
     * fields absent from the JSON then stay null or false. The lists passed in are stored as
     * given, so later changes to them show through.
     */
    public Searchresp(String status, List<String> pictures_urls, boolean hasOtherEpisodes, List<String> category, List<String> cast, String genre, String synopsis, String info, String maturityLevel, String movie_length, String banner, String url_1, String url_2) {
        this.status = status;
        this.pictures_urls = pictures_urls;
        this.hasOtherEpisodes = hasOtherEpisodes;
        this.category = category;
        this.cast = cast;
        this.genre = genre;
        this.synopsis = synopsis;
        this.info = info;
        this.maturityLevel = maturityLevel;
        this.movie_length = movie_length;
        this.banner = banner;
        this.url_1 = url_1;
        this.url_2 = url_2;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this object.
     */
    public List<String> getPictures_urls() {
        return pictures_urls;
    }

    public void setPictures_urls(List<String> pictures_urls) {
        this.pictures_urls = pictures_urls;
    }

    /**
     * Uses the is-prefix convention for a boolean property, which yields this doubled name.
     */
    public boolean isHasOtherEpisodes() {
        return hasOtherEpisodes;
    }

    public void setHasOtherEpisodes(boolean hasOtherEpisodes) {
        this.hasOtherEpisodes = hasOtherEpisodes;
    }

    public List<String> getCategory() {
        return category;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    /**
     * Returns the stored cast list itself, not a copy.
     */
    public List<String> getCast() {
        return cast;
    }

    public void setCast(List<String> cast) {
        this.cast = cast;
    }

    /**
     * Returns the single genre string, which may be null when the key was missing.
     */
    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMaturityLevel() {
        return maturityLevel;
    }

    public void setMaturityLevel(String maturityLevel) {
        this.maturityLevel = maturityLevel;
    }

    public String getMovie_length() {
        return movie_length;
    }

    public void setMovie_length(String movie_length) {
        this.movie_length = movie_length;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getUrl_1() {
        return url_1;
    }

    public void setUrl_1(String url_1) {
        this.url_1 = url_1;
    }

    public String getUrl_2() {
        return url_2;
    }

    public void setUrl_2(String url_2) {
        this.url_2 = url_2;
    }
}
