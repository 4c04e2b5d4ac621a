// Stand-in for the AppLovin MAX ad handle (never produced: no ads are served).
package com.applovin.mediation;

public interface MaxAd {
}
