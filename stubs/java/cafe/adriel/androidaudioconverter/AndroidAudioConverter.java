// Stand-in for AndroidAudioConverter (an FFmpeg wrapper) cafe.adriel.androidaudioconverter.
// There is no FFmpeg binary here, so load answers onFailure on the main thread, as the real one
// does on a device FFmpeg does not support.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

public class AndroidAudioConverter {
    public static void load(Context context, final ILoadCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new Exception("FFmpeg is not available"));
            }
        });
    }
}
