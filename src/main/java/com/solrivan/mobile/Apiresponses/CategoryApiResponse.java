/*
 * Pairs a list of genres with a list of categories; both lists stay null when absent.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.List;

public class CategoryApiResponse {
    public List<GenreResponse> genre;
    public  List<CategoryResponse> category;
}
