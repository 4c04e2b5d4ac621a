// Stand-in for the hook where the app loads or shows an ad: no ads are served, so it does nothing.
package com;

public class PinkiePie {

    public static void DianePie() {
    }
}
