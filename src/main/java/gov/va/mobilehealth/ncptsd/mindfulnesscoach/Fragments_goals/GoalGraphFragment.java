/*
 * Shows one goal's recorded successes as a line chart of percentages, with a newest-first table of
 * rows under it, for either the last seven calendar days or the last 28 days. newInstance packs
 * the goal and timing into the fragment arguments, and onCreate reads them back. onCreateView
 * configures the chart, builds the seven day slots and their "MM/dd" labels in week mode, and then
 * calls updateUI. updateUI reads the goal, timing, slot keys, labels and views that those earlier
 * steps left in the fields, so it must run after onCreateView has set them. In week mode each
 * point sits at its slot index 0 to 6; in month mode its x value is the record's time in seconds
 * since the epoch.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_goals;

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
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.TypefaceCache;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import model.CompletionRecord;
import model.Reflection;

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

public class GoalGraphFragment extends Fragment {
	private static final String ARG_GOAL = "goal";
	private static final String ARG_TIMING = "timing";
	/**
	 * Restored from the arguments in onCreate; its content fills the heading, and its successes
	 * feed both the chart and the table.
	 */
	private Reflection goal;
	/**
	 * timing_week selects the seven-slot path; every other value takes the 28-day path in
	 * updateUI, including the 0 that getInt returns when the key is missing.
	 */
	private int timing;
	
	private RelativeLayout layout_chart;
	private LineChart chart;
	private LineData data;
	private TableLayout layout_details;
	/**
	 * Axis labels in "MM/dd" form, index-aligned with daysOfTheYear, so the week formatter turns
	 * slot index x into labels.get(x).
	 */
	private ArrayList<String> labels;
	private TextView txt_goal, txt_success, txt_date;
	/**
	 * Keys of the seven week slots, oldest first; the list stays empty in month mode, where
	 * nothing reads it.
	 */
	private ArrayList<Integer> daysOfTheYear;
	
	public static final int timing_week = 1;
	public static final int timing_month = 2;
	
	/**
	 * The goal travels through the arguments as a Serializable, so a fragment recreated by the
	 * system gets the same goal and timing back in onCreate.
	 */
	public static GoalGraphFragment newInstance(Reflection goal, int timing) {
		GoalGraphFragment fragment = new GoalGraphFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_GOAL, goal);
		args.putInt(ARG_TIMING, timing);
		fragment.setArguments(args);
		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      if (getArguments() != null){
    	  goal = (Reflection)getArguments().getSerializable(ARG_GOAL);
    	  timing = getArguments().getInt(ARG_TIMING);
      }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// After the views are bound, layout_chart's height is set to the width from
    	// AppUtils.getSWidth divided by 1.1 and truncated; a width of 1080 gives 981.
    	View rootView = inflater.inflate(R.layout.frag_goal_graph, container, false);
    	
    	layout_chart = rootView.findViewById(R.id.goal_graph_layout_graph);
    	chart = rootView.findViewById(R.id.goal_graph_graph);
    	layout_details = rootView.findViewById(R.id.goal_graph_layout_details);
    	txt_goal = rootView.findViewById(R.id.goal_graph_txt_goal);
    	txt_success = rootView.findViewById(R.id.goal_graph_txt_success);
    	txt_date = rootView.findViewById(R.id.goal_graph_txt_date);
    	
    	//Set graph height according width
    	layout_chart.getLayoutParams().height = (int)(AppUtils.getSWidth(getActivity()) / 1.1);
    	
    	//Setup chart
    	chart.setDragEnabled(false);
    	// Together with the drag setting above, these calls turn off zooming, highlighting and the
    	// legend, so taps and gestures leave the chart unchanged.
    	chart.setScaleEnabled(false);
    	chart.setPinchZoom(false);
    	chart.setDoubleTapToZoomEnabled(false);
    	chart.setHighlightPerDragEnabled(false);
    	chart.setHighlightPerTapEnabled(false);
    	chart.getLegend().setEnabled(false);
    	
    	//Description label
    	Description desc = new Description();
    	// An empty description keeps the chart from drawing its default description text in the
    	// corner.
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
    	
    	// Y covers percentages from 0 to 100; 11 forced labels give a tick every 10 percent, since
    	// (100 - 0) / (11 - 1) = 10.
    	chart.getAxisLeft().setAxisMaximum(100f);
    	chart.getAxisLeft().setAxisMinimum(0f);
    	chart.getAxisLeft().setLabelCount(11, true);
    	
    	//Update goal label
    	txt_goal.setText(goal.getContent());
    	txt_goal.setContentDescription(goal.getContent());
    	txt_success.setTypeface(TypefaceCache.get(getActivity(), "fonts/Lato-Bold.ttf"));
    	txt_date.setTypeface(TypefaceCache.get(getActivity(), "fonts/Lato-Bold.ttf"));
    	
    	final Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	
    	@SuppressLint("SimpleDateFormat")
		final SimpleDateFormat format_date = new SimpleDateFormat("MM/dd");
    	
    	daysOfTheYear = new ArrayList<Integer>();
    	labels = new ArrayList<String>();
    	
    	if (timing == timing_week){
    		// Going back six days and then taking seven one-day steps gives slots from six days
    		// ago through today, so slot 0 is the oldest day and slot 6 is today.
    		chart.setVisibleXRangeMaximum(6);
    		
    		//Go back 6 days
    		cal.add(Calendar.DAY_OF_MONTH, -6);
    		
    		//Add the 7 days up to today
    		for (int i=0; i<7; i++){
    			// Each day is kept as year * 1000 + day of the year, so records are matched to a
    			// slot by year and day, and a record from an earlier year matches none.
    			daysOfTheYear.add(cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR));
    			// The label is taken before the step forward, so it names the same day as the key
    			// just added.
    			String label = format_date.format(cal.getTimeInMillis());
    			labels.add(label);
    			
    			cal.add(Calendar.DAY_OF_MONTH, 1);
    		}
    	}
    	
    	// Runs last because updateUI reads the slots, labels and chart configured above.
    	updateUI();
    	
    	return rootView;
    }
    
    /**
     * Builds the chart data and the detail rows from goal.getSuccesses() according to timing,
     * appending one row per shown record to layout_details. When no record falls in the window,
     * the chart gets no data and no rows are added.
     */
    public void updateUI(){
    	ArrayList<Entry> entries = new ArrayList<Entry>();
    	ArrayList<CompletionRecord> successes = goal.getSuccesses();
    	
    	if (timing == timing_week){
    		// Fixes the x range to the seven slot indices 0 to 6, whether or not any slot has a
    		// record.
    		chart.getXAxis().setAxisMinimum(0f);
        	chart.getXAxis().setAxisMaximum(6f);
        	
    		ArrayList<CompletionRecord> succ = new ArrayList<CompletionRecord>();
    		
    		for (int i=0; i<successes.size(); i++){
    			CompletionRecord comp = successes.get(i);
        		
        		Calendar cal = Calendar.getInstance();
        		cal.setTimeInMillis(comp.getDate());
        		// Uses the same year * 1000 + day key as the slots. A day of the year never
        		// exceeds 366, so keys from different years never collide; day 365 of one year and
        		// day 1 of the next differ by 636.
        		int day = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    			
        		// Keys are distinct, so a record matches at most one slot. Several records on the
        		// same day each add their own point at that slot's x and their own detail row.
        		for (int x=0; x<daysOfTheYear.size(); x++){
        			if (daysOfTheYear.get(x) == day){
        				entries.add(new Entry(x, comp.getPerc()));
        				
        				//Add succ to use to show details
        				succ.add(comp);
        			}
        		}
    		}
    		
    		// The records arrive in the order getSuccesses holds them, and the line chart needs
    		// its entries ordered by x, hence the sort.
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
            	
            	//Sort successes newest first
            	Collections.sort(succ, new Comparator<CompletionRecord>() {
        		    @Override
        		    public int compare(CompletionRecord lhs, CompletionRecord rhs) {
        		        return Long.compare(rhs.getDate(), lhs.getDate());
        		    }
        		});
            	
            	// x values on this path are slot indices, so casting to int picks the matching
            	// "MM/dd" label.
            	chart.getXAxis().setValueFormatter(new ValueFormatter(){
                	@Override
					public String getFormattedValue(float value, AxisBase axis) {
						//Use day
						return labels.get((int)value);
					}
                });
            	
            	// Reached only when at least one record matched a slot.
            	chart.setData(data);
    		}
    		
    		@SuppressLint("SimpleDateFormat")
        	SimpleDateFormat format_date = new SimpleDateFormat("MM/dd");
    		
    		//Show details below chart
        	LayoutInflater infl = getActivity().getLayoutInflater();
        	
        	for (int i=0; i<succ.size(); i++){
        		CompletionRecord comp = succ.get(i);
        		
        		View v = infl.inflate(R.layout.item_graph_detail_row, null);
        		TableRow layout_row = v.findViewById(R.id.item_graph_detail_layout);
        		TextView txt_1 = v.findViewById(R.id.item_graph_txt_1);
        		TextView txt_2 = v.findViewById(R.id.item_graph_txt_2);
        		
        		//Set values
        		txt_1.setText(format_date.format(comp.getDate()));
        		// The percentage is shown as an integer followed by "%".
        		txt_2.setText(Integer.toString(comp.getPerc()) + "%");
        		
        		// The spoken text for screen readers joins the "on" string, the date from
        		// AppUtils.getFormattedDateForTalkback, the percentage and the "success" string.
        		layout_row.setContentDescription(getString(R.string.on) + " " + AppUtils.getFormattedDateForTalkback(comp.getDate()) + " " + 
        								Integer.toString(comp.getPerc()) + "% " + getString(R.string.success));
        		
        		layout_details.addView(v);
        	}
    		
    	} else {
    		//(MONTH)
    		@SuppressLint("SimpleDateFormat")
			final SimpleDateFormat format_date = new SimpleDateFormat("MM/dd");
			ArrayList<CompletionRecord> succ = new ArrayList<CompletionRecord>();
    		
    		//Keep only the last 28 days
        	Calendar cal = Calendar.getInstance();
			// The cutoff is exactly 28 days before now, not midnight, so part of the oldest day is
			// excluded; only records strictly after it are kept.
			cal.add(Calendar.DAY_OF_YEAR, -28);
			
			long cutoff = cal.getTimeInMillis();
			
			for (int i=0; i<successes.size(); i++){
				//Filter out date
				if (successes.get(i).getDate() > cutoff){
					succ.add(successes.get(i));
				}
			}
			
			//Sort array
    		Collections.sort(succ, new Comparator<CompletionRecord>() {
    		    @Override
    		    public int compare(CompletionRecord lhs, CompletionRecord rhs) {
    		        // Oldest first, so the entry loop below adds points in time order.
    		        return Long.compare(lhs.getDate(), rhs.getDate());
    		    }
    		});
    		
    		//Min and max date in seconds
    		long endMills = System.currentTimeMillis();
    		// The axis runs from the cutoff to now in whole seconds held as floats; record times
    		// below use the same unit, so kept records fall inside it.
    		float endSeconds = TimeUnit.MILLISECONDS.toSeconds(endMills);
    		
    		long startMills = cutoff;
    		float startSeconds = TimeUnit.MILLISECONDS.toSeconds(startMills);
    		
    		//Set min and max
    		chart.getXAxis().setAxisMinimum(startSeconds);
        	// With the five forced labels on the next line, the 28-day span is split into four
        	// equal gaps of 7 days each.
        	chart.getXAxis().setAxisMaximum(endSeconds);
        	
        	//Set how many labels to show in the graph
        	chart.getXAxis().setLabelCount(5, true);
        	
    		for (int i=0; i<succ.size(); i++){
    			long date = succ.get(i).getDate();
    	        // Fractions of a second are dropped, matching the unit of the axis bounds.
    	        float time = TimeUnit.MILLISECONDS.toSeconds(date);
    			
    			entries.add(new Entry(time, succ.get(i).getPerc()));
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
	        			return format_date.format(millis);
					}
    	    	});

    	    	chart.setData(data);
    		}
    		
    		//Reverse
    		Collections.reverse(succ);
    		
    		//Show details below chart
        	LayoutInflater infl = getActivity().getLayoutInflater();
        	
        	// succ was reversed just above, so these rows run newest first.
        	for (int i=0; i<succ.size(); i++){
        		CompletionRecord comp = succ.get(i);
        		
        		View v = infl.inflate(R.layout.item_graph_detail_row, null);
        		TableRow layout_row = v.findViewById(R.id.item_graph_detail_layout);
        		TextView txt_1 = v.findViewById(R.id.item_graph_txt_1);
        		TextView txt_2 = v.findViewById(R.id.item_graph_txt_2);
        		
        		//Set values
        		txt_1.setText(format_date.format(comp.getDate()));
        		txt_2.setText(Integer.toString(comp.getPerc()) + "%");
        		
        		layout_row.setContentDescription(getString(R.string.on) + " " + AppUtils.getFormattedDateForTalkback(comp.getDate()) + " " + 
						Integer.toString(comp.getPerc()) + "% " + getString(R.string.success));
        		
        		layout_details.addView(v);
        	}
    	}
    }
}
