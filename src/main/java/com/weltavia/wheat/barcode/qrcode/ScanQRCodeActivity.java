/*
 * Scans QR codes live from the camera or from a picked album image and routes each decoded text to
 * the next screen. Camera scanning needs both the preview surface and camera permission:
 * surfaceCreated calls startScan, which starts doStartScan or requests permission, and
 * onRequestPermissionsResult starts it if the surface already exists. Camera hits reach
 * handleDecode through the BarCodeScanner callback, album images are decoded on a background task,
 * and both end in handleDecodeResult. That method opens http or https text in a web view, checks
 * linker_uuid text with the server through vilidata, and shows anything else as unidentified.
 */
package com.weltavia.wheat.barcode.qrcode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.NewBaseActivity;
import com.weltavia.wheat.activity.WebviewActivity;
import com.weltavia.wheat.barcode.camera.BarCodeScanner;
import com.weltavia.wheat.barcode.decoding.QRCodeDecoder;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.ScannerErrorBean;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Scans QR codes from the camera preview or an album image and opens the matching screen for the result.
 */
public class ScanQRCodeActivity extends NewBaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "ScanQRCodeActivity";
    /**
     * Request code for the camera permission request; REQUEST_ALBUM is the request code for the
     * image picker result.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_ALBUM = 1;
    /**
     * Applied to both left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private SurfaceView surfaceView;
    private View captureCropLayout;
    private View scanLine;

    /**
     * Set once a permission request is refused; from then on startScan no longer asks again while
     * this activity lives.
     */
    private boolean cameraPermissionDenied;
    /**
     * True between surfaceCreated and surfaceDestroyed, so a permission grant only starts scanning
     * when there is a surface to draw into.
     */
    private boolean hasSurface;
    private BarCodeScanner barCodeScanner;

    /**
     * Sound to play when a barcode is found in the image.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Whether the beep should be played on barcode found in the image.
     */
    private boolean playBeep;
    /**
     * Whether to enable vibration on barcode found in the image.
     */
    private boolean vibrate;

    /**
     * Rewinds the beep to the beginning once it has finished playing.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

    /**
     * Non-null only while an album image is being decoded; onResume, onPause and onPostExecute use
     * it to tell whether a decode is still pending.
     */
    private AsyncTask<Void, Void, String> decodeImageTask;
    private Dialog decodeProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        super.onCreate(savedInstanceState);

        // Only QR codes are reported by the scanner; other barcode formats are ignored.
        ArrayList<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
        decodeFormats.add(BarcodeFormat.QR_CODE);
        barCodeScanner = new BarCodeScanner(getApplicationContext(), decodeFormats, null,
                new BarCodeScanner.Callback() {
                    @Override
                    public void onBarCodeDetected(Result result) {
                        // Camera hits pass no bitmap; handleDecode only reads the result text.
                        handleDecode(result, null);
                    }
                }
        );

        // Vibration is always on, while playBeep is decided later in doStartScan from the ringer
        // mode.
        vibrate = true;

        setContentView(R.layout.activity_scan_qrcode);

        Display display = getWindowManager().getDefaultDisplay();

        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        // The preview surface is stretched to the full display size.
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        surfaceView.setLayoutParams(lp);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        captureCropLayout = findViewById(R.id.capture_crop_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) captureCropLayout.getLayoutParams();
        int screenWidth = display.getWidth();
        // The crop window is a square three quarters of the screen width, centred horizontally and
        // placed a third of the way down the free height. For a 1080x1920 display: side 810, left
        // margin (1080-810)/2 = 135, top margin (1920-810)/3 = 370.
        int cropWidth = 3 * screenWidth / 4;
        layoutParams.height = cropWidth;
        layoutParams.width = cropWidth;
        layoutParams.leftMargin = (screenWidth - cropWidth) / 2;
        layoutParams.topMargin = (display.getHeight() - cropWidth) / 3;
        captureCropLayout.setLayoutParams(layoutParams);

        scanLine = findViewById(R.id.capture_scan_line);

        // Starts false; surfaceCreated sets it and kicks off the first scan.
        hasSurface = false;

        handleTitle();
    }

    /**
     * Wires the shared title bar (back closes the screen, the more button is hidden) and the album
     * link that opens the image picker.
     */
    private void handleTitle() {
        findViewById(R.id.tv_base_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_base_top_title)).setText(R.string.scan);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);
        findViewById(R.id.rl_base_top).setBackgroundResource(R.drawable.tranlate_drawable);
        findViewById(R.id.tv_scan_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the camera request is handled here; any other request code goes to the base class.
        if (requestCode == REQUEST_CAMERA) {
            Log.i(TAG, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");

                // Without a surface yet, surfaceCreated will call startScan, which now finds the
                // permission held.
                if (hasSurface) {
                    doStartScan();
                }
            } else {
                // Prevents startScan from requesting again when the surface is recreated.
                cameraPermissionDenied = true;

                Log.i(TAG, "CAMERA permission was NOT granted.");

                ToastUtils.getInstance().showToast(this, R.string.permissions_not_granted);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the system image picker; the chosen image comes back in onActivityResult under
     * REQUEST_ALBUM.
     */
    private void openAlbum() {
        Intent picture = new Intent(Intent.ACTION_PICK);
        picture.setType("vnd.android.cursor.dir/image");
        startActivityForResult(picture, REQUEST_ALBUM);
    }

    /**
     * Starts scanning at once if camera permission is held; otherwise requests it unless it was
     * already refused here, leaving the start to onRequestPermissionsResult.
     */
    private void startScan() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if(!cameraPermissionDenied) {
                requestCameraPermission();
            }
        } else {
            // Camera permission has been granted, preview can be displayed
            Log.i(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            doStartScan();
        }
    }

    /**
     * Requests the Camera permission.
     * If the permission has been denied previously, a dialog explains why it is needed before
     * requesting it, otherwise it is requested directly.
     */
    private void requestCameraPermission() {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            showCameraPermissionRationale();
        } else {
            // Camera permission has not been granted yet. Request it directly.
            doRequestCameraPermission();
        }
    }

    /**
     * The permission request is made only when the user taps OK; dismissing the dialog another way
     * requests nothing.
     */
    private void showCameraPermissionRationale() {
        new AlertDialog.Builder(ScanQRCodeActivity.this)
                .setMessage(R.string.permission_camera_rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRequestCameraPermission();
                    }
                })
                .create().show();
    }

    private void doRequestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA);
    }

    /**
     * Starts the camera with the crop square as the decode area, then prepares the beep and the
     * moving scan line.
     */
    private void doStartScan() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        try {
            Rect frame = new Rect();
            // The hit rect is the crop layout's bounds in its parent's coordinates, which the
            // scanner uses as the region to decode.
            captureCropLayout.getHitRect(frame);
            barCodeScanner.start(surfaceHolder, frame);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showToast(ScanQRCodeActivity.this, R.string.open_camera_failure);
            // If the camera cannot be started, neither the beep nor the scan line animation is set
            // up.
            return;
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is muted in silent or vibrate ringer modes; vibration still happens.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();

        initScanLineAnimation();
    }

    /**
     * Makes the scan line sweep down by 90% of its parent's height over 1500 ms and back again,
     * repeating forever at constant speed.
     */
    private void initScanLineAnimation() {
        scanLine.setVisibility(View.VISIBLE);
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(1500);//动画持续时间
        mAnimation.setRepeatCount(Animation.INFINITE);//重复次数
        mAnimation.setRepeatMode(Animation.REVERSE);//反向执行
        mAnimation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(mAnimation);
    }

    /**
     * Called when the surface is destroyed; the scan line is hidden and its animation dropped so a
     * later doStartScan starts a fresh one.
     */
    private void stopScan() {
        barCodeScanner.stop();

        scanLine.setVisibility(View.GONE);
        scanLine.setAnimation(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ALBUM:
                // A cancelled pick or a result without an image URI is ignored, leaving camera
                // scanning as it was.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    handleAlbumImage(data.getData());
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Decodes the picked image on a background task behind a non-cancelable progress dialog, with
     * the camera preview hidden. The task checks isCancelled before loading and before decoding; a
     * load error or a failed decode gives null, which shows a failure toast and brings the preview
     * back.
     */
    private void handleAlbumImage(final Uri uri) {
        decodeProgressDialog = UiUtils.createProgressDialog(this, getString(R.string.identifying));
        decodeProgressDialog.setCanceledOnTouchOutside(false);
        decodeProgressDialog.setCancelable(false);
        decodeImageTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                if (!isCancelled()) {
                    Bitmap bitmap;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return result;
                    }
                    if (!isCancelled()) {
                        result = QRCodeDecoder.syncDecodeQRCode(bitmap);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPause clears the field when it cancels the task, so a result is acted on only
                // while the field still holds a task.
                if (decodeImageTask != null) {
                    decodeImageTask = null;
                    decodeProgressDialog.dismiss();
                    decodeProgressDialog = null;

                    if (result != null) {
                        handleDecodeResult(result);
                    } else {
                        ToastUtils.getInstance().showToast(ScanQRCodeActivity.this, getString(R.string.scan_qrcode_failure));
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        decodeProgressDialog.show();
        decodeImageTask.execute();

        // onActivityResult runs before onResume, so the field is already set there and onResume
        // keeps the preview hidden while decoding.
        surfaceView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (decodeImageTask == null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen abandons the album decode: the task is cancelled, its result dropped
        // and the dialog closed.
        if (decodeImageTask != null) {
            decodeImageTask.cancel(true);
            decodeImageTask = null;
            decodeProgressDialog.cancel();
            decodeProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The beep player lives for the whole activity and is released only here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Entry point for camera hits; the bitmap argument is not used.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        String result = rawResult.getText();
        handleDecodeResult(result);
    }

    /**
     * Beeps and vibrates, then routes by content. http or https text opens the web view and closes
     * this screen. Text starting with linker_uuid and holding an = is checked with the server: for
     * linker_uuid=abc the split gives [linker_uuid, abc], so abc is sent. For linker_uuid= the
     * trailing empty part is dropped by split, the length is 1, and the text is treated as
     * unidentified, which also closes this screen.
     */
    private void handleDecodeResult(String result) {
        playBeepSoundAndVibrate();

        if (URLUtil.isHttpUrl(result) || URLUtil.isHttpsUrl(result)){
            Intent i = new Intent(ScanQRCodeActivity.this, WebviewActivity.class);
            i.putExtra("content_url", result);
            i.putExtra("source", "scan");
            startActivity(i);
            finish();
        }else if (result.startsWith("linker_uuid") && result.split("=").length > 1){
            String uuid = result.split("=")[1];
            vilidata(uuid,result);
        }else {
            Intent i = new Intent(ScanQRCodeActivity.this, UnidentifiedQRCodeActivity.class);
            i.putExtra(UnidentifiedQRCodeActivity.EXTRA_VALUE, result);
            i.putExtra(UnidentifiedQRCodeActivity.RESULT_TYPE, 0);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against starting the scan twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            startScan();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceCreated, after returning to this screen, run
        // startScan again, including its permission check.
        hasSurface = false;
        stopScan();
    }


    /**
     * Creates and prepares the beep player once, only if beeping is allowed; on an IOException the
     * player is dropped, so no beep is played later.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // The beep plays only when the player was prepared; the completion listener rewinds it so
        // the next hit plays from the start.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Created on first use and reused by later vilidata calls.
     */
    ProgressDialog pd ;
    /**
     * Sends the scanned uuid to the server in the background behind a progress dialog. On response
     * this screen closes; code 204 opens the login confirmation screen with RESULT_TYPE 1 and the
     * uuid as user_name, any other code shows the message parsed from the result JSON, and a null
     * response shows nothing.
     */
    private void vilidata(final String userName, final String result){
        if (pd==null){
            pd = new ProgressDialog(this, R.style.dialog);
        }
        new AsyncTask<Void, Void, ParseModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }
            @Override
            protected ParseModel doInBackground(Void... voids) {
                ParseModel model = AnswerDataManager.vilidata(getApplication(),userName);
                return model;
            }

            @Override
            protected void onPostExecute(ParseModel parseModel) {
                // If the screen is already closing, the response is ignored and the dialog is left
                // as it is.
                if (isFinishing()) {
                    return;
                }
                pd.dismiss();
                finish();
                if (parseModel !=null){
                    if ("204".equals(parseModel.getCode())){
                        Intent i = new Intent(getApplication(), UnidentifiedQRCodeActivity.class);
                        i.putExtra(UnidentifiedQRCodeActivity.RESULT_TYPE, 1);
                        i.putExtra("user_name", userName);
                        startActivity(i);
                    }else {
                        try {
                            Gson gson = new Gson();
                            ScannerErrorBean scannerErrorBean = gson.fromJson(parseModel.getResult(),ScannerErrorBean.class);
                            // Application context is used for the toast because this activity has
                            // already been finished above; parse errors are swallowed, so no
                            // message appears.
                            ToastUtils.getInstance().showToast(getApplication(),""+scannerErrorBean.message);
                        }catch (Exception e){}
                    }
                }
            }
        }.execute();
    }

    /**
     * Lets the layout extend under the status bar; the flag needs API 19, matching the caller's
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
