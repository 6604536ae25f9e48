/*
 * Builds a date-and-hour picker from four ScrollerNumberView wheels in an inflated layout. init,
 * run by each constructor, fills label lists from the current calendar. onFinishInflate then gives
 * each list to its wheel and selects today's values. The getters join the wheels' selected labels
 * into strings. setTimestamp turns the wheels into a date-only picker by replacing the year and
 * day lists and hiding the hour wheel.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 上下滚动的数字选择件
 */
public class ScrollerNumberPicker extends LinearLayout{
    private TextView pickTitleTextView;
    private Context context;
    private ArrayList<String> years;
    private ArrayList<String> months;
    private ArrayList<String> days;
    private ArrayList<String> hours;
    private ScrollerNumberView yearPicker, monthPicker, dayPicker, timePicker;
    /**
     * A snapshot of the clock, taken once in init. currentMonth keeps Calendar's zero-based month,
     * so in March it is 2, which matches index 2 of the month list.
     */
    private int currentYear, currentMonth, currentDay, currentHour;

    public ScrollerNumberPicker(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        init();
    }

    public ScrollerNumberPicker(Context context){
        super(context);
        this.context = context;
        init();
    }

    protected void init(){
        years = new ArrayList<String>();
        months = new ArrayList<String>();
        days = new ArrayList<String>();
        hours = new ArrayList<String>();


        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);

            // Only the current year and the next one are offered, until setTimestamp replaces this
            // list.
            years.add(currentYear + context.getString(R.string.str_year));
            years.add((currentYear + 1) + context.getString(R.string.str_year));
        for (int i = 0; i < 12; i++) {
            months.add((i + 1) + context.getString(R.string.str_month));
        }

        // The entry at index currentDay - 1 is the localized today label instead of a number; on
        // the 15th, index 14 holds that label.
        for (int i = 0; i < getDaysInMonth(currentYear, currentMonth); i++) {
            if(i == (currentDay - 1))
                days.add(context.getString(R.string.str_today));
            else
                days.add((i + 1) + context.getString(R.string.str_date_day));
        }

        for(int i = 0;i< 24;i++){
            // Index i is the label for hour i, so HOUR_OF_DAY can serve directly as the default
            // selection.
            hours.add(i + ":00" );
        }

    }

    public int getDaysInMonth(int year, int month){
        // Returns 31 for any year and month, so each day list built from it has 31 entries.
        return 31;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // The wheel fields stay null until this runs, so every public method below depends on
        // inflation having finished.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_date_picker, this);
        yearPicker = (ScrollerNumberView) findViewById(R.id.yearPicker);
        monthPicker = (ScrollerNumberView) findViewById(R.id.monthPicker);
        dayPicker = (ScrollerNumberView) findViewById(R.id.dayPicker);
        timePicker = (ScrollerNumberView) findViewById(R.id.timePicker);
        pickTitleTextView = (TextView) findViewById(R.id.pickTitleTextView);

        yearPicker.setData(years);
        yearPicker.setDefault(0);
        monthPicker.setData(months);
        monthPicker.setDefault(currentMonth);
        dayPicker.setData(days);
        // Day labels are one-based, so the default index is the day minus one, which lands on the
        // today label.
        dayPicker.setDefault(currentDay - 1);
        timePicker.setData(hours);
        timePicker.setDefault(currentHour);

        yearPicker.setOnSelectListener(new ScrollerNumberView.OnSelectListener() {

            @Override
            public void onSelectEnd(int id, String text) {
            }

            @Override
            public void onSelecting(int id, String text) {

            }
        });
        monthPicker.setOnSelectListener(new ScrollerNumberView.OnSelectListener() {

            @Override
            public void onSelectEnd(int id, String text) {
            }

            @Override
            public void onSelecting(int id, String text) {

            }
        });
    }

    /**给选择器设置一个标题*/
    public void setPickTitle(String title){
        this.pickTitleTextView.setText(title);
    }

    /**获取选中的年月日和时间,"今天"换成当天的日期*/
    public String getPickContent(){
        String day = "";
        // A match on the localized today label is swapped for the numeric day; for example,
        // currentDay 15 gives 15 followed by the day suffix.
        if(dayPicker.getSelectedText().equals(context.getString(R.string.str_today))){
            day = currentDay + context.getString(R.string.str_date_day);
        }else{
            day = dayPicker.getSelectedText();
        }
        return "" + yearPicker.getSelectedText() + monthPicker.getSelectedText() + day + timePicker.getSelectedText();
    }

    /**获取选中的年月日*/
    public String getAgeContent(){
        return "" + yearPicker.getSelectedText() + monthPicker.getSelectedText() + dayPicker.getSelectedText();
    }

    /**获取选中的时间*/
    public String getTimeContent(){
        return timePicker.getSelectedText();
    }

    public void hideDatePickers(){
    	yearPicker.setVisibility(View.GONE);
    	monthPicker.setVisibility(View.GONE);
    	dayPicker.setVisibility(View.GONE);
    }

	public void setTimestamp(String timestamp) {
		try {
			if(TextUtils.isEmpty(timestamp) || timestamp.equals("0")){
				// An empty or "0" timestamp falls back to now, in seconds like the input.
				timestamp = String.valueOf(new Date().getTime() / 1000);
			}
			// The timestamp is in seconds, hence the multiplication by 1000, and y is how many
			// calendar years back it lies. A non-numeric string makes Long.valueOf throw here, so
			// the catch ends the method before any wheel changes.
			int y = new Date().getYear() - new Date(Long.valueOf(timestamp)*1000).getYear();
			int m = DateUtils2.getMonth2(Long.valueOf(timestamp));
			int d = DateUtils2.getDayIndex(Long.valueOf(timestamp));
			
			ArrayList<String> ys = new ArrayList<String>();
			// Years run from 1900 to the current year, so a year's index is its value minus 1900,
			// and a timestamp y years back sits at currentYear - 1900 - y.
			for(int i=1900;i<=currentYear;i++){
				ys.add(i + context.getString(R.string.str_year));
			}
			
			ArrayList<String> ds = new ArrayList<String>();
			for(int i=0;i<getDaysInMonth(currentYear, currentMonth);i++) {
				ds.add((i+1) + context.getString(R.string.str_date_day));

			}
			yearPicker.setData(ys);
			dayPicker.setData(ds);
			timePicker.setVisibility(View.GONE);
			
			System.out.println();
			
			monthPicker.setDefault(m);
			dayPicker.setDefault(d);

			if(m > DateUtils2.getMonth2(Long.valueOf(new Date().getTime() / 1000))){
				yearPicker.setDefault(currentYear - 1900 - y - 1);
			}else if((m == new Date().getMonth()) && (d > DateUtils2.getDayIndex(new Date().getTime() / 1000))){
				yearPicker.setDefault(currentYear - 1900 - y - 1);
			}else{
				yearPicker.setDefault(currentYear - 1900 - y);
			}
			yearPicker.setDefault(currentYear - 1900 - y);
		} catch (Exception e) {
		}
	}
}
