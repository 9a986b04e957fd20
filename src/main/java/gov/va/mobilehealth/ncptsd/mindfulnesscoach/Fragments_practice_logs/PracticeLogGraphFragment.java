/*
 * Turns every practice log from AppDatabase into per-day totals and shows them as a line chart
 * plus a newest-first table of day rows. onCreateView reads all logs once into the logs field and
 * calls discriminateDates. That method sorts the logs oldest first, builds the seven week slots
 * with their "MM/dd" labels when timing is last_week, and then calls updateGraph. updateGraph
 * configures the chart, merges logs that share a calendar day into DailyDuration totals, plots one
 * point per day and appends the detail rows. The fields have to be filled in that order, because
 * updateGraph reads logs, daysOfTheYear and labels.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_practice_logs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import model.DailyDuration;
import model.ExerciseLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Shows total practice time per calendar day, summed over every log returned by AppDatabase. It
 * covers either the last seven days (last_week, also the default when no timing argument is given)
 * or the last 28 days.
 */
public class PracticeLogGraphFragment extends Fragment {
	/**
	 * last_week (0) selects the slot path; any other value takes the 28-day path in updateGraph.
	 */
	private int timing;
	private RelativeLayout layout_chart;
	private LineChart chart;
	private TextView txt_label_minute, txt_label_date;
	private TableLayout layout_details;
	private LineData data;
	/**
	 * "MM/dd" labels, index-aligned with daysOfTheYear, so the week formatter maps slot index x to
	 * labels.get(x).
	 */
	private ArrayList<String> labels;
	/**
	 * Holds every log returned by AppDatabase.getAllLogs, sorted by date in discriminateDates;
	 * updateGraph filters it by timing.
	 */
	private ArrayList<ExerciseLog> logs;
	
	/**
	 * Keys (year * 1000 + day of the year) of the seven week slots, oldest first; the list stays
	 * empty in month mode.
	 */
	private ArrayList<Integer> daysOfTheYear;
	
	public static final int last_week = 0;
	public static final int last_month = 1;
	
	/**
	 * The timing is kept under "timing" in the arguments, so a fragment recreated by the system
	 * reads the same value back in onCreate.
	 */
	public static PracticeLogGraphFragment newInstance(int timing) {
		PracticeLogGraphFragment fragment = new PracticeLogGraphFragment();
		Bundle args = new Bundle();
		args.putInt("timing", timing);
		fragment.setArguments(args);
		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      if (getArguments() != null) {
    	  // A missing key yields 0, which is last_week.
    	  timing = getArguments().getInt("timing", 0);
      }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.frag_practice_log_graph, container, false);
    	
    	// After binding, layout_chart's height is set to the AppUtils.getSWidth width divided by
    	// 1.1 and truncated; a width of 1080 gives 981.
    	layout_chart = rootView.findViewById(R.id.practice_log_graph_layout_graph);
    	chart = rootView.findViewById(R.id.practice_log_graph_graph);
    	layout_details = rootView.findViewById(R.id.practice_log_graph_layout_details);
    	txt_label_minute = rootView.findViewById(R.id.practice_log_txt_label_minutes);
    	txt_label_date = rootView.findViewById(R.id.practice_log_txt_label_date);
    	
    	//Set graph height according width
    	layout_chart.getLayoutParams().height = (int)(AppUtils.getSWidth(getActivity()) / 1.1);
    	txt_label_minute.setTypeface(TypefaceCache.get(getActivity(), "fonts/Lato-Bold.ttf"));
    	txt_label_date.setTypeface(TypefaceCache.get(getActivity(), "fonts/Lato-Bold.ttf"));
    	
    	AppDatabase db = new AppDatabase(getActivity());
    	// The logs are loaded once here, before discriminateDates and updateGraph use them.
    	logs = db.getAllLogs();
    	
    	discriminateDates();
    	
    	return rootView;
    }

    public void discriminateDates(){
    	// Sorting oldest first means the first log seen for each day is its earliest one, and that
    	// log's time becomes the day's DailyDuration date.
    	Collections.sort(logs, new Comparator<ExerciseLog>() {
		    @Override
		    public int compare(ExerciseLog lhs, ExerciseLog rhs) {
		        return Long.valueOf(lhs.getDate()).compareTo(rhs.getDate());
		    }
		});
    	
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	
    	daysOfTheYear = new ArrayList<Integer>();
    	labels = new ArrayList<String>();
    	chart.setVisibleXRangeMaximum(7);
    	
    	@SuppressLint("SimpleDateFormat")
    	SimpleDateFormat format_date = new SimpleDateFormat("MM/dd");
    	
    	//Week
    	if (timing == last_week){
    		// Six days back and then seven one-day steps give slots from six days ago through
    		// today; slot 6 is today.
    		chart.setVisibleXRangeMaximum(6);
    		
    		//Go back 6 days
    		cal.add(Calendar.DAY_OF_MONTH, -6);
    		
    		//Add the 7 days up to today
    		for (int i=0; i<7; i++){
    			// Year * 1000 + day of the year, so a log from an earlier year matches no slot.
    			daysOfTheYear.add(cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR));
    			// The label is taken before the step forward, so it names the same day as the key
    			// just added.
    			String label = format_date.format(cal.getTimeInMillis());
    			labels.add(label);
    			
    			cal.add(Calendar.DAY_OF_MONTH, 1);
    		}
    	}
    	
    	// Runs after the slots are built, because updateGraph maps logs onto them.
    	updateGraph();
    }
    
    /**
     * Builds durations, chart entries and detail rows from logs according to timing. When no log
     * falls in the window, no chart data is set and no rows are added.
     */
    public void updateGraph(){
    	SimpleDateFormat format_date = new SimpleDateFormat("MM/dd");
    	
    	ArrayList<DailyDuration> durations = new ArrayList<DailyDuration>();
		ArrayList<Entry> entries = new ArrayList<Entry>();
		
		//Set min and max
		chart.getXAxis().setAxisMinimum(0f);
		chart.getXAxis().setAxisMaximum(7f);
		
		//Setup chart
    	chart.setDragEnabled(false);
    	chart.setScaleEnabled(false);
    	chart.setPinchZoom(false);
    	chart.setDoubleTapToZoomEnabled(false);
    	chart.setHighlightPerDragEnabled(false);
    	chart.setHighlightPerTapEnabled(false);
    	chart.getLegend().setEnabled(false);
    	
    	//Description label
    	Description desc = new Description();
    	desc.setText("");
    	chart.setDescription(desc);
    	
    	//Y Axis
    	chart.getAxisLeft().setAxisLineWidth(2f);
    	chart.getAxisRight().setEnabled(false);
    	
    	//X Axis
    	chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
    	chart.getXAxis().setAxisLineWidth(2f);
    	chart.getXAxis().disableGridDashedLine();
    	
    	chart.setExtraTopOffset(30f);
    	
    	chart.getAxisLeft().setDrawAxisLine(true);
    	chart.getXAxis().setDrawAxisLine(true);
    	
    	// Y starts at 0 but has no maximum, so the top follows the largest daily total; the 11
    	// forced labels split that range into 10 equal steps.
    	chart.getAxisLeft().setAxisMinimum(0f);
    	chart.getAxisLeft().setLabelCount(11, true);
    	
    	//Week
		if (timing == last_week){
			chart.getXAxis().setAxisMinimum(0f);
    		chart.getXAxis().setAxisMaximum(6f);
    		
			// Only logs whose year and day of the year match one of the seven slots are summed.
			// All other logs are ignored in week mode.
			for (int i=0; i<logs.size(); i++){

				ExerciseLog log = logs.get(i);
				
				//Check day
				Calendar log_cal = Calendar.getInstance();
				log_cal.setTimeInMillis(log.getDate());
				
				// Same key as the slots; logs whose key matches no slot add nothing.
				int logDay = log_cal.get(Calendar.YEAR) * 1000 + log_cal.get(Calendar.DAY_OF_YEAR);
				
				for(int x=0; x<daysOfTheYear.size(); x++){
					if (daysOfTheYear.get(x) == logDay){
						//Check in durations array
						boolean found = false;
						
						// Searches linearly for an existing total on the same calendar day, as
						// judged by AppUtils.sameDay. A matching log adds its duration, so logs of
						// 10 and 15 on one day give a single total of 25.
						for (int y=0; y<durations.size(); y++){
							DailyDuration dur = durations.get(y);
							
							Calendar dur_cal = Calendar.getInstance();
							dur_cal.setTimeInMillis(dur.getDate());
							
							if (AppUtils.sameDay(dur_cal, log_cal)){
								found = true;
								durations.get(y).setDuration(dur.getDuration() + log.getDuration());
								break;
							}
						}
						
						// The first log of a day starts a new total, dated with that log's time.
						if (found == false){
							//Add new
							durations.add(new DailyDuration(log.getDate(), log.getDuration()));
						}
					}
				}
			}
			
			//Create chart entries from the durations
			for (int i=0; i<durations.size(); i++){
				// Each total was built only from logs that matched a slot, so it yields exactly
				// one entry at that slot's index.
				DailyDuration dur = durations.get(i);
				
				Calendar log_cal = Calendar.getInstance();
				log_cal.setTimeInMillis(dur.getDate());
				
				int logDay = log_cal.get(Calendar.YEAR) * 1000 + log_cal.get(Calendar.DAY_OF_YEAR);
				
				for(int z=0; z<daysOfTheYear.size(); z++){
					if (daysOfTheYear.get(z) == logDay){
		    			entries.add(new Entry(z, dur.getDuration()));
					}
				}
			}
			
			// The chart needs entries ordered by x, and durations is in first-seen order, hence
			// the sort.
			if (!entries.isEmpty()){
				//Sort array
				Collections.sort(entries, new Comparator<Entry>() {
	    		    @Override
	    		    public int compare(Entry lhs, Entry rhs) {
	    		        return Float.compare(lhs.getX(), rhs.getX());
	    		    }
	    		});
					
				LineDataSet dataSet = new LineDataSet(entries, "");
		    	dataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
		    	dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
		    	dataSet.setLineWidth(2f);
		    	dataSet.setCircleRadius(5f);
		    	dataSet.setDrawValues(false);
		    	
		    	data = new LineData(dataSet);
				
				//Sort durations newest first
				Collections.sort(durations, new Comparator<DailyDuration>() {
	    		    @Override
	    		    public int compare(DailyDuration lhs, DailyDuration rhs) {
	    		        return Long.compare(rhs.getDate(), lhs.getDate());
	    		    }
	    		});
				
				//Add to chart
				chart.getXAxis().setValueFormatter(new ValueFormatter(){
                	// x values on this path are slot indices, so casting to int picks the matching
                	// label.
                	@Override
					public String getFormattedValue(float value, AxisBase axis) {
						//Use day
						return labels.get((int)value);
					}
                });
            	chart.setData(data);
			}
		} else {
    		//Month
        	Calendar cal = Calendar.getInstance();
			// The cutoff is exactly 28 days before now, not midnight; only logs strictly after it
			// are summed.
			cal.add(Calendar.DAY_OF_YEAR, -28);
			
			long cutoff = cal.getTimeInMillis();
			
			for (int i=0; i<logs.size(); i++){
				ExerciseLog log = logs.get(i);
				
				//Check day
				Calendar log_cal = Calendar.getInstance();
				log_cal.setTimeInMillis(log.getDate());
				
				//Check date
				if (logs.get(i).getDate() > cutoff){
					//Check in durations array
					boolean found = false;
					
					// Uses the same same-day merge as week mode, but applies it to every log after
					// the cutoff, with no slot check.
					for (int x=0; x<durations.size(); x++){
						DailyDuration dur = durations.get(x);
						
						Calendar dur_cal = Calendar.getInstance();
						dur_cal.setTimeInMillis(dur.getDate());
						
						if (AppUtils.sameDay(dur_cal, log_cal)){
							found = true;
							durations.get(x).setDuration(dur.getDuration() + log.getDuration());
							break;
						}
					}
					
					if (found == false){
						//Add new
						durations.add(new DailyDuration(log.getDate(), log.getDuration()));
					}
				}
			}
			
			//Sort array
    		Collections.sort(durations, new Comparator<DailyDuration>() {
    		    @Override
    		    public int compare(DailyDuration lhs, DailyDuration rhs) {
    		        // Oldest first, so the entry loop adds points in time order.
    		        return Long.compare(lhs.getDate(), rhs.getDate());
    		    }
    		});
			
    		//Min and max date in seconds
    		long endMills = System.currentTimeMillis();
    		float endSeconds = TimeUnit.MILLISECONDS.toSeconds(endMills);
    		
    		long startMills = cutoff;
    		float startSeconds = TimeUnit.MILLISECONDS.toSeconds(startMills);
    		
    		//Set min and max
    		chart.getXAxis().setAxisMinimum(startSeconds);
        	// The axis spans the cutoff to now in whole seconds; the five forced labels on the
        	// next line fall 7 days apart across the 28-day span.
        	chart.getXAxis().setAxisMaximum(endSeconds);
        	
        	//Set how many labels to show in the graph
        	chart.getXAxis().setLabelCount(5, true);
        	
    		for (int i=0; i<durations.size(); i++){
    			long date = durations.get(i).getDate();
    	        // Fractions of a second are dropped, matching the unit of the axis bounds.
    	        float time = TimeUnit.MILLISECONDS.toSeconds(date);
    			
    			entries.add(new Entry(time, durations.get(i).getDuration()));
    		}
    		
    		if (entries.size() != 0){
    			//Sort array
    			Collections.sort(entries, new Comparator<Entry>() {
    			    @Override
    			    public int compare(Entry lhs, Entry rhs) {
    			        return Float.compare(lhs.getX(), rhs.getX());
    			    }
    			});
    			
    			LineDataSet dataSet = new LineDataSet(entries, "");
    	    	dataSet.setLineWidth(2f);
    	    	dataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
    	    	dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
    	    	dataSet.setCircleRadius(5f);
    	    	dataSet.setDrawValues(false);
    	    	
    	    	data = new LineData(dataSet);
    	    	
    	    	//Format x axis labels
    	    	chart.getXAxis().setValueFormatter(new ValueFormatter(){
                	@Override
					public String getFormattedValue(float value, AxisBase axis) {
						//Use day
						//Convert float to long
						long millis = TimeUnit.SECONDS.toMillis((long) value);
	        			// The axis value in seconds is truncated and turned back into milliseconds
	        			// before being formatted as "MM/dd".
	        			return format_date.format(millis);
					}
    	    	});

    	    	chart.setData(data);
    		}
    		
    		//Reverse durations
			Collections.reverse(durations);
        }
		
		//Show details below chart
        LayoutInflater infl = getActivity().getLayoutInflater();
        
        // Both paths leave durations newest first. Week mode sorts it descending, and that sort
        // runs whenever durations is non-empty, because every total yields an entry; month mode
        // reverses its ascending order.
        for (int i=0; i<durations.size(); i++){
        	DailyDuration log = durations.get(i);
        	
        	View v = infl.inflate(R.layout.item_graph_detail_row, null);
    		TableRow layout_row = v.findViewById(R.id.item_graph_detail_layout);
    		TextView txt_1 = v.findViewById(R.id.item_graph_txt_1);
    		TextView txt_2 = v.findViewById(R.id.item_graph_txt_2);
    		
    		//Set values
    		txt_1.setText(format_date.format(log.getDate()));
    		// The day's total is formatted by CommonUtils.getDurationFromMinutes, and the spoken
    		// text below reuses the same call.
    		txt_2.setText(CommonUtils.getDurationFromMinutes(getActivity(), log.getDuration()));
    		
    		// The spoken text for screen readers joins the "on" string, the date from
    		// AppUtils.getFormattedDateForTalkback, the formatted total and the
    		// minutes_of_exercise string.
    		layout_row.setContentDescription(getString(R.string.on) + " " + AppUtils.getFormattedDateForTalkback(log.getDate()) 
    				+ " " + CommonUtils.getDurationFromMinutes(getActivity(), log.getDuration()) + " " + getString(R.string.minutes_of_exercise));
    		
    		// Rows are appended to layout_details in the newest-first order of durations.
    		layout_details.addView(v);
        }
    }
}
