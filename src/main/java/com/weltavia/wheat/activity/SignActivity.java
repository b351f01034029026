/*
 * Shows a month calendar of the user's sign-ins and lets them sign in by picking today's cell.
 * onCreate binds the views, configures the MonthView in init, then loads the current month.
 * loadData fetches that month's signature timestamps on a background thread; back on the UI thread
 * it rebuilds the decorated date list tmp, sets currentSign and redraws. Picking today calls
 * signCurrentDay, which posts the sign-in; when the result is not already signed, it shows a
 * countdown dialog and reloads the current month. The decorator draws today with one bitmap until
 * currentSign is true, and every other decorated date with another.
 */
package com.weltavia.wheat.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.SignModel;
import com.weltavia.wheat.model.SignResultModel;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.mydatepicker.DPCManager;
import com.weltavia.wheat.view.mydatepicker.DPDecor;
import com.weltavia.wheat.view.mydatepicker.DPLManager;
import com.weltavia.wheat.view.mydatepicker.DPMode;
import com.weltavia.wheat.view.mydatepicker.DatePicker;
import com.weltavia.wheat.view.mydatepicker.MonthView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SignActivity extends NewBaseActivity{

    @Bind(R.id.month_view) MonthView mv;
    @Bind(R.id.title) TextView titleTv;
    @Bind(R.id.arrow_left) View arrowLeft;
    @Bind(R.id.arrow_right) View arrowRight;
    @Bind(R.id.day_ll) LinearLayout dayLl;
    @Bind(R.id.days_count) TextView countsTv;

    Dialog dialog;
    private DPLManager mLManager;

    /**
     * Today's date as "yyyy-M-d" with no zero padding. It is compared with the strings in tmp and
     * with the date string the decorator receives, so it must keep that format.
     */
    String currentData;
    /**
     * True once the loaded sign dates include today; the decorator then draws today with bm
     * instead of currentBm.
     */
    boolean currentSign;
    Bitmap bm;
    Bitmap currentBm;
    /**
     * Date strings handed to dpcManager.setDecorBG: today first, then each signed date of the
     * loaded month.
     */
    List<String> tmp = new ArrayList<>();
    /**
     * Countdown label inside the sign dialog, set when the dialog is first built.
     */
    TextView tiemTv;
    Handler handler = new Handler();
    /**
     * Seconds left in the sign dialog countdown; signDay resets it to 2 on every call.
     */
    int time = 2;
    private DPCManager dpcManager;
    /**
     * Language setting read in onCreate; "1" selects English month titles in getTitle.
     */
    String language;

    /**
     * Order matters here. language must be read before any title is built, views must be bound
     * before init touches mv, and mLManager must exist before init calls addDayTitle.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = UserInfoUtils.getUserInfo(this,"language");
        setContentView(R.layout.sign_activity_layout);
        ButterKnife.bind(this);

        mLManager = DPLManager.getInstance(getApplication());
        init();

        long currentTime = System.currentTimeMillis();
        // Month key without zero padding, the same shape the scroll listener builds from
        // year+"-"+month.
        SimpleDateFormat  simpleDateFormat =new SimpleDateFormat("yyyy-M");
        SimpleDateFormat  sf =new SimpleDateFormat("yyyy-M-d");
        String currentDate = simpleDateFormat.format(new Date(currentTime));
        loadData(currentDate);
        currentData = sf.format(new Date(currentTime));
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added for MonthView.
        mv.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1);
        // Today is decorated before any data arrives, so its cell shows the not-signed bitmap
        // until loadData reports otherwise.
        tmp.add(currentData);
        dpcManager.setDecorBG(tmp);

        findViewById(R.id.tv_base_top_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_base_top_title)).setText(R.string.sign_days);
        findViewById(R.id.ll_base_top_more).setVisibility(View.GONE);

        initTitle(currentDate);
    }

    /**
     * Splits a "yyyy-M" string into year and month and shows the same title the scroll listener
     * would give that month.
     */
    private void initTitle(String date){
        String[] dates = date.split("-");
        String engish = getEnglishMonth(Integer.valueOf(dates[1]));
        String title = getTitle(Integer.valueOf(dates[0]), Integer.valueOf(dates[1]));
        titleTv.setText(title);

    }
    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the DPCManager date cache and sets MonthView to single selection with the festival,
     * holiday, today and deferred markers off. It then wires picking, decoration, scrolling and
     * the arrow buttons before adding the weekday header.
     */
    private void init() {
        dpcManager = DPCManager.getInstance();
        dpcManager.clearnDATE_CACHE();

        mv.setDPMode(DPMode.SINGLE);
        mv.setTextSize(DensityUtils.dip2px(this, 14));
        mv.setFestivalDisplay(false);
        mv.setTodayDisplay(false);
        mv.setHolidayDisplay(false);
        mv.setDeferredDisplay(false);
        mv.setIsScroll(true);
        mv.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            // The picked string is parsed as "yyyy-MM-dd"; a string that fails to parse only
            // prints the stack trace.
            @Override public void onDatePicked(String date) {
                Date cur = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date d = simpleDateFormat.parse(date);
                    // only picking today signs in
                    if (d.getYear() == cur.getYear() && d.getMonth() == cur.getMonth()
                        && d.getDate() == cur.getDate()) {
                        signCurrentDay();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both bitmaps are decoded once here and reused on every decorator draw.
        Drawable d = getResources().getDrawable(R.mipmap.calender_select_bg);
        bm = ((BitmapDrawable) d).getBitmap();
        Drawable currentD = getResources().getDrawable(R.mipmap.sign_current_day);
        currentBm = ((BitmapDrawable) currentD).getBitmap();

        mv.setDPDecor(new DPDecor() {
            // Only today before sign-in gets currentBm; every other decorated date, and today
            // after sign-in, gets bm. The bitmap is centered in the cell rect, so a 40-pixel-wide
            // bitmap in a cell whose centerX is 100 is drawn from x = 80. The shader is cleared
            // after each draw so the passed-in paint does not keep it.
            @Override public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String data) {
                if (data.equals(currentData) && !currentSign) {
                    paint.setShader(
                        new BitmapShader(currentBm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas.drawBitmap(currentBm, rect.centerX()-currentBm.getWidth()/2, rect.centerY()-currentBm.getHeight()/2,
                        paint);
                    paint.setShader(null);
                } else {
                    paint.setShader(
                        new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas.drawBitmap(bm, rect.centerX() - bm.getWidth() / 2, rect.centerY()-bm.getHeight()/2,
                        paint);
                    paint.setShader(null);
                }
            }
        });
        // All four scroll directions do the same thing: retitle and fetch the month reached,
        // passed as an unpadded year-month string.
        mv.setOnDateScrollChangeListener(new MonthView.OnDateScrollChangeListener(){

            @Override public void scrollLeft(int year, int month) {
                titleTv.setText(getTitle(year, month));
                loadData(year+"-"+month);
            }

            @Override public void scrollRight(int year, int month) {
                titleTv.setText(getTitle(year, month));
                loadData(year+"-"+month);
            }

            @Override public void scrollTop(int year, int month) {
                titleTv.setText(getTitle(year, month));
                loadData(year+"-"+month);
            }

            @Override public void scrollBottom(int year, int month) {
                titleTv.setText(getTitle(year, month));
                loadData(year+"-"+month);
            }
        });

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mv.setLessMoth();
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mv.setMoreMoth();
            }
        });

        addDayTitle();
    }

    /**
     * With language "1", month 3 gives "March" followed by four spaces and the year. Any other
     * language gives the year, 年, the month number and 月, with no padding.
     */
    private String getTitle(int year, int month){
        String text;
        if(language.equals("1")){
            String enMonth = getEnglishMonth(month);
            text = enMonth +"    "+year;
        }else{
            text = year+"年"+month+"月";
        }
        return text;
    }
    /**
     * Adds one centered 12dp label per weekday name from mLManager. WRAP_CONTENT (-2) with weight
     * 1 makes the labels split dayLl's spare width equally.
     */
    private void addDayTitle() {
        LinearLayout.LayoutParams lpWeek = new LinearLayout.LayoutParams(-2, -2);
        lpWeek.weight = 1;
        Log.i("SignActivity", ",,,,,");
        for (int i = 0; i < mLManager.titleWeek().length; i++) {
            TextView tvWeek = new TextView(this);
            tvWeek.setText(mLManager.titleWeek()[i]);
            tvWeek.setGravity(Gravity.CENTER);
            tvWeek.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            tvWeek.setTextColor(Color.parseColor("#5d740d"));
            dayLl.addView(tvWeek, lpWeek);
        }
    }


    /**
     * Every value outside 1 to 11 falls through to "December", including 0 and 13.
     */
    private String getEnglishMonth(int month) {
        return 1 == month ? "January"
            : 2 == month ? "February"
                : 3 == month ? "March"
                    : 4 == month ? "April"
                        : 5 == month ? "May"
                            : 6 == month ? "June"
                                : 7 == month ? "July"
                                    : 8 == month ? "August"
                                        : 9 == month ? "September"
                                            : 10 == month ? "October"
                                                : 11 == month ? "November" : "December";
    }

    /**
     * Takes a year-month string; the "yyyy-MM" parse also accepts the one-digit months built
     * elsewhere in this class. A null model, a code other than "200", or a parse failure all yield
     * a null SignModel.
     */
    private void loadData(final String date) {
        new AsyncTask<Void, Void, SignModel>() {
            @Override protected SignModel doInBackground(Void... voids) {
                SignModel sm = null;
                try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                Date d = simpleDateFormat.parse(date);
                long time = d.getTime();
                String id = UserInfoUtils.getUserID(SignActivity.this);
                // the server expects the month as a timestamp in seconds
                String url = "http://sign.example/v1/user/" + id + "/signature?month=" + time / 1000
                    + "&terminal=wheat";
                ParseModel model =
                    AnswerDataManager.getSignData(url, SignActivity.this);
                if (model != null && "200".equals(model.getCode())) {
                    sm = new Gson().fromJson(model.getResult(), SignModel.class);
                }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return sm;
            }
            // Runs on the UI thread. A null result clears currentSign and shows a toast, leaving
            // tmp and the calendar as they were.
            @Override protected void onPostExecute(SignModel sm) {
                if(sm == null){
                    currentSign = false;
                    Toast.makeText(SignActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                }
                try {
                if (sm != null) {
                    SimpleDateFormat sf =new SimpleDateFormat("yyyy-M-d");
                    if (sm.signature_date != null) {
                        // tmp is rebuilt from scratch for each loaded month, keeping today first
                        // so today is always decorated.
                        tmp.clear();
                        tmp.add(currentData);
                        currentSign = false;
                        for (int i = 0; i < sm.signature_date.size(); i++) {
                            Long signDate = sm.signature_date.get(i);
                            // sign dates come in seconds
                            String dt = sf.format(new Date(signDate*1000));
                            // currentSign turns true when a formatted sign date contains today's
                            // string. It was reset to false just above, so a month without such a
                            // date leaves it false.
                            if(dt.contains(currentData)){
                                currentSign = true;
                            }
                            tmp.add(dt);
                        }
                        // The cache is cleared before the new list is set. The view is then
                        // invalidated so the decorator redraws with the new currentSign.
                        dpcManager.clearnDATE_CACHE();
                        dpcManager.setDecorBG(tmp);
                        mv.invalidate();
                    } else {
                        currentSign = false;
                    }

                    // max_days is written only while the counter is empty, so later month loads
                    // leave the first value shown.
                    if (TextUtils.isEmpty(countsTv.getText().toString())) {
                        countsTv.setText(sm.max_days + "");
                    }
                }else{
                    currentSign = false;
                }
                }catch (Exception e){

                }
            }
        }.execute();
    }

    /**
     * Posts today's sign-in in the background and parses a "200" result into SignResultModel; a
     * null result shows the failure toast.
     */
    private void signCurrentDay() {
        new AsyncTask<Void, Void, SignResultModel>() {
            @Override protected SignResultModel doInBackground(Void... voids) {
                SignResultModel sm = null;
                String id = UserInfoUtils.getUserID(SignActivity.this);
                String url = "http://sign.example/v1/user/" + id + "/signature?terminal=wheat";
                ParseModel model =
                    AnswerDataManager.postSignData(url, SignActivity.this);
                if (model != null && "200".equals(model.getCode())) {
                    sm = new Gson().fromJson(model.getResult(), SignResultModel.class);
                }
                return sm;
            }

            @Override protected void onPostExecute(SignResultModel sm) {
                if(sm == null){
                    Toast.makeText(SignActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                }
                try {
                // Only a result whose is_signed is false shows the countdown dialog and reloads
                // the current month. That reload rebuilds tmp and recomputes currentSign from the
                // returned dates.
                if (sm != null && !sm.is_signed) {
                    signDay();
                    long currentTime = System.currentTimeMillis();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M");
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-M-d");
                    String currentDate = simpleDateFormat.format(new Date(currentTime));
                    loadData(currentDate);
                }
                }catch (Exception e){

                }
            }
        }.execute();
    }

    /**
     * The dialog is built once and reused on later calls; its close button can dismiss it early.
     */
    public void signDay() {
        time = 2;
        if(dialog == null){
            dialog = new Dialog(this, R.style.dialog);
            View view = View.inflate(this, R.layout.sign_day_dialog_layout, null);
            dialog.setContentView(view);
            tiemTv = (TextView) view.findViewById(R.id.revert_time);
            dialog.setCanceledOnTouchOutside(false);
            view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();

        // count down once a second, then close the dialog
        handler.post(new Runnable() {
            @Override public void run() {
                // Trace from time = 2: the label shows 2, 1 and 0 a second apart, then time
                // reaches -1 and the dialog is dismissed, about two seconds after it appeared.
                tiemTv.setText(String.valueOf(time));
                time--;
                if(time >= 0){
                    handler.postDelayed(this, 1000);
                }else{
                    // The dismiss is skipped when the activity is finishing or the close button
                    // has already closed the dialog.
                    if(!isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

}
