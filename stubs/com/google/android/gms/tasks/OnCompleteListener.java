// Stand-in for Google Play services' tasks, which need the Play services app: hears a task's end.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
