// Stand-in for AndroidX Activity (androidx.activity.result.contract.ActivityResultContract): what
// a request of input I answers.
package androidx.activity.result.contract;

import android.content.Context;

public abstract class ActivityResultContract<I, O> {
    public abstract O getResult(Context context, I input);
}
