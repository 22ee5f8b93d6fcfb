// Stand-in for AdMob's load error; the stand-in loads never fail, so it is only a type here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
