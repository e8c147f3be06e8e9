/*
 * Wraps a list of plans; null when the key is absent.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.List;

public class PaypalPlansResponseList {
    public List<PaypalPlansResponse> plans;
}
