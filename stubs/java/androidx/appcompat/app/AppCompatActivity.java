// Stand-in for AndroidX AppCompat (androidx.appcompat.app.AppCompatActivity): an Activity that can
// register result requests; a launched request answers its callback with the contract's result.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class AppCompatActivity extends Activity {
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(final ActivityResultContract<I, O> contract,
                                                                     final ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                callback.onActivityResult(contract.getResult(AppCompatActivity.this, input));
            }
        };
    }
}
