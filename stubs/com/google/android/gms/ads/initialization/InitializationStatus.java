// Stand-in for AdMob's initialization status; the app only receives it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
