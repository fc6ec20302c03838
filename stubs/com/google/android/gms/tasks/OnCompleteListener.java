// Stand-in for Google Play services' task listener (a Google service, not to be had here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
