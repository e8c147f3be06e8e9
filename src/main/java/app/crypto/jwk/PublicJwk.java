/*
 * Holds the x and y coordinate strings of a public JSON Web Key.
 */
package app.crypto.jwk;

import x.c.c;

public class PublicJwk {
    private String xCoordinate;
    private String yCoordinate;

    public PublicJwk() {
    }

    /**
     * The constructor calls the object once each for crv, kty, x and y, and stores only the x and
     * y results.
     */
    public PublicJwk(c json) {
        json.C("crv", "");
        json.C("kty", "");
        this.xCoordinate = json.C("x", "");
        this.yCoordinate = json.C("y", "");
    }

    public String getXCoordinate() {
        return this.xCoordinate;
    }

    public String getYCoordinate() {
        return this.yCoordinate;
    }
}
