// Stand-in for Play services' ResultCallback (obfuscated name j).
package com.google.android.gms.common.api;

public interface j<R> {

    // onResult
    void a(R result);
}
