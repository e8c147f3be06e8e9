/*
 * A plan with id, state, name, description, type and a list of href and method links. toString
 * returns the name, so a list of plans shows plan names; the constructor makes every string empty
 * but leaves links null.
 */
package com.solrivan.mobile.Apiresponses;

import java.util.List;

public class PaypalPlansResponse {
   public String id,state,name,description,type;
   public List<Link> links;

    public PaypalPlansResponse() {
        this.id = "";
        this.state = "";
        this.name = "";
        this.description = "";
        this.type = "";
    }

    /**
     * Static nested, so a Link can be created without an enclosing plan.
     */
    public  static class Link{
        public String href,method;
    }

    @Override
    public String toString() {
        return name;
    }
}
