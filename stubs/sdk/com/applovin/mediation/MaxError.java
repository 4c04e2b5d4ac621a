// Stand-in for the AppLovin MAX ad error.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
