package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments_assessment;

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
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import model.MindfulnessRecord;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class AssessmentGraphFragment extends Fragment {


    //PARAM VARIABLES
    private static final String ARG_SUBSCORE = "subscore";
    private static final String ARG_TIMING = "timing";


    public static final int SUBSCORE_BEING_OBSERVANT = 0;
    public static final int SUBSCORE_ACTING_AWARENESS = 1;
    public static final int SUBSCORE_NO_JUDGING_INNER_EXPERIENCE = 2;
    public static final int SUBSCORE_NO_REACTING_INNER_EXPERIENCE = 3;

    public static final int timing_week = 1;
    public static final int timing_2_months = 2;

    private int subscore;
    private int timing;

    //TITLE
    private TextView txt_title;

    //GRAPH VARIABLES
    private RelativeLayout layout_chart;
    private LineChart chart;
    private LineData data;

    //DETAIL LAYOUT
    private TableLayout layout_details;


    private ArrayList<MindfulnessRecord> masteries;
    private ArrayList<Integer> daysOfTheYear;
    private ArrayList<String> labels;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param subscore , use the following variables: SUBSCORE_BEING_OBSERVANT, SUBSCORE_ACTING_AWARENESS, SUBSCORE_NO_JUDGING_INNER_EXPERIENCE, SUBSCORE_NO_REACTING_INNER_EXPERIENCE
     * @param timing   , use the following variables: timing_week, timing_2_months
     * @return A new instance of fragment AssessmentGraphFragment.
     */
    public static AssessmentGraphFragment newInstance(int subscore, int timing) {
        AssessmentGraphFragment fragment = new AssessmentGraphFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SUBSCORE, subscore);
        args.putInt(ARG_TIMING, timing);
        fragment.setArguments(args);
        return fragment;
    }


    /*
        IMPORTANT: Each measure can only ONE mastery per day.
        Therefore we get objects sorted by earliest date.
        At the same time, we only put in the latest date if multiple exist
     */

    public void getMasteries(){
        AppDatabase db = new AppDatabase(getActivity());
        ArrayList<MindfulnessRecord> records = db.getAllMasteries();

        //sort by date
        Collections.sort(records, new Comparator<MindfulnessRecord>() {
            @Override
            public int compare(MindfulnessRecord lhs, MindfulnessRecord rhs) {
                // Ascending date order means a later record on the same day reaches replaceMastery
                // after the earlier one, so the latest record of each day is the one kept.
                return Long.valueOf(lhs.getDate()).compareTo(rhs.getDate());
            }
        });

        final Format formatter = new SimpleDateFormat("MM/dd");

        ArrayList<Integer> daysOfTheYearStored = new ArrayList<>();

        masteries = new ArrayList<>();
        // Any timing other than timing_week, including 0 when no arguments were given, takes the
        // two-month branch.
        if(timing==timing_week) {
            //This week only
            Calendar cal = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            daysOfTheYear = new ArrayList<>();
            labels = new ArrayList<>();
            // Builds seven slots from six days ago up to today. A slot's index j is later used as
            // its x position, and labels.get(j) is its MM/dd text.
            cal.add(Calendar.DATE, -6);  // go back 6 days so that today is the 7th day
            for (int i = 0; i < 7; i++) {
                // Days are kept as year * 1000 + day of the year, in calendar order, so a record
                // from an earlier year never matches a slot. A week across New Year stores
                // ...364, ...365, ...001, ... so the slot index, not the day number, gives x.
                daysOfTheYear.add(cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR));

                String date = formatter.format(cal.getTimeInMillis());
                labels.add(date);
                cal.add(Calendar.DATE, 1);
            }

            for (int i = 0; i < records.size(); i++) {
                MindfulnessRecord record = records.get(i);
                Calendar cal2 = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
                cal2.setTimeInMillis(record.getDate());

                int day = cal2.get(Calendar.YEAR) * 1000 + cal2.get(Calendar.DAY_OF_YEAR);


                //check if date exists previously
                for (int j = 0; j < daysOfTheYear.size(); j++) {

                    //check to see if the record is within a week ago and currently (or up to 7 days ago)
                    if (daysOfTheYear.get(j) == day) {

                        //if this is the first record for the day, add that day
                        if (!daysOfTheYearStored.contains(day)) {


                            masteries.add(record);
                            daysOfTheYearStored.add(day);
                        } else {
                            //else replace one day earlier with the current
                            replaceMastery(record);
                        }
                        break;

                    }
                }
            }
        }  else{

            //2 months records
            chart.setVisibleXRangeMaximum(8);
            Calendar cal = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
            // Eight weeks is 56 days back from the current moment, time of day included. The
            // filter below is strictly greater than this.
            cal.add(Calendar.DAY_OF_YEAR, -8*7);  // go back 8 weeks
            long months_ago = cal.getTimeInMillis();

            //go through all masteries
            for (int i = 0; i < records.size(); i++) {

                MindfulnessRecord record = records.get(i);
                Calendar cal2 = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
                cal2.setTimeInMillis(record.getDate());

                int day = cal2.get(Calendar.DAY_OF_YEAR);

                //if the current date is within 2 months
                if (record.getDate() > months_ago) {


                    //if this is the first record for the day, add that day
                    if (!daysOfTheYearStored.contains(day)) {
                        masteries.add(record);
                        daysOfTheYearStored.add(day);
                    } else {   //else replace one day earlier with the current
                        replaceMastery(record);
                    }
                }
            }
        }

        //sort by earliest date(x-axis)
        Collections.sort(masteries, new Comparator<MindfulnessRecord>() {
            @Override
            public int compare(MindfulnessRecord lhs, MindfulnessRecord rhs) {
                return Long.compare(lhs.getDate(), rhs.getDate());
            }
        });
    }

    /**
     * Picks the field matching subscore. Any unknown subscore falls back to the not-reacting
     * value.
     */
    public int getValue(MindfulnessRecord record){

        switch (subscore) {
            case SUBSCORE_BEING_OBSERVANT:
                return record.getBeing_observant();

            case SUBSCORE_ACTING_AWARENESS:
                return  record.getActing_awareness();

            case SUBSCORE_NO_JUDGING_INNER_EXPERIENCE:
                return record.getNot_judging_inner_experience();

            case SUBSCORE_NO_REACTING_INNER_EXPERIENCE:
                return record.getNot_reacting_inner_experience();

        }
        return record.getNot_reacting_inner_experience();
    }

    public AssessmentGraphFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, subscore and timing both stay 0. That means being observant in the
        // two-month view.
        if (getArguments() != null) {
            subscore = getArguments().getInt(ARG_SUBSCORE);
            timing = getArguments().getInt(ARG_TIMING);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_assessment_graph, container, false);

        txt_title = v.findViewById(R.id.frag_assessment_graph_txt_title);

        //GRAPH
        layout_chart = v.findViewById(R.id.frag_assessment_graph_layout_graph);
        chart = v.findViewById(R.id.frag_assessment_graph_graph);

        //DETAIL LAYOUT
        layout_details = v.findViewById(R.id.frag_assessment_graph_layout_details);

        chart.setDragEnabled(false);


        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);


        // hide the legend
        chart.getLegend().setEnabled(false);

        //remove description
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        chart.getAxisLeft().setAxisLineWidth(2);
        chart.getAxisRight().setEnabled(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setAxisLineWidth(2);
        chart.getXAxis().disableGridDashedLine();

        chart.setExtraTopOffset(30);

        chart.getAxisLeft().setDrawAxisLine(true);

        chart.getXAxis().setDrawAxisLine(true);
        chart.getAxisLeft().setDrawGridLines(false);

        chart.setVisibleXRangeMaximum(7);
        chart.getXAxis().setAxisMinimum(0);

        chart.getXAxis().setAxisMaximum(7);


        switch (subscore){
            case SUBSCORE_BEING_OBSERVANT:
                txt_title.setText(R.string.being_observant);
                chart.getAxisLeft().setAxisMaximum(20);
                chart.getAxisLeft().setAxisMinimum(4);
                break;
            case SUBSCORE_ACTING_AWARENESS:
                txt_title.setText(R.string.acting_with_awareness);
                chart.getAxisLeft().setAxisMaximum(25);
                chart.getAxisLeft().setAxisMinimum(5);
                break;
            case SUBSCORE_NO_JUDGING_INNER_EXPERIENCE:
                txt_title.setText(R.string.not_judging_yourself);

                chart.getAxisLeft().setAxisMaximum(25);
                chart.getAxisLeft().setAxisMinimum(5);
                break;
            case SUBSCORE_NO_REACTING_INNER_EXPERIENCE:
                txt_title.setText(R.string.not_over_reacting);

                chart.getAxisLeft().setAxisMaximum(25);
                chart.getAxisLeft().setAxisMinimum(5);
                break;

        }
        // getMasteries touches chart in the two-month branch, so it must run after chart is looked
        // up above.
        getMasteries();

        updateUI();

        return v;
    }

    //each day can only be one point.
    public void replaceMastery(MindfulnessRecord record){
        Calendar cal = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
        cal.setTimeInMillis(record.getDate());
        int day = cal.get(Calendar.DAY_OF_YEAR);

        //find the record that is the same day
        for(int i = 0; i < masteries.size(); i++) {
            Calendar cal2 = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
            cal2.setTimeInMillis(masteries.get(i).getDate());

            int day2 = cal2.get(Calendar.DAY_OF_YEAR);
            if(day2==day){
                masteries.remove(i);
                masteries.add(i, record);
                break;
            }
        }
    }

    public void updateUI(){
        ArrayList<Entry> entries = new ArrayList<>();
        final Format formatter = new SimpleDateFormat("MM/dd");

        if(timing==timing_week) {
            // The week view uses x from 0 to 6, one step per slot. The label formatter below
            // indexes labels with the same values.
            chart.getXAxis().setAxisMinimum(0);
            chart.getXAxis().setAxisMaximum(6);
            for (int i = 0; i < masteries.size(); i++) {
                MindfulnessRecord record = masteries.get(i);
                Calendar cal2 = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
                cal2.setTimeInMillis(record.getDate());

                int day = cal2.get(Calendar.YEAR) * 1000 + cal2.get(Calendar.DAY_OF_YEAR);

                //find the position of the record's day in the week
                for (int j = 0; j < daysOfTheYear.size(); j++) {
                    if (daysOfTheYear.get(j) == day) {
                        //add the record at its day's position
                        entries.add(new Entry(j, getValue(record)));
                        break;
                    }
                }
            }

            // With no records in the week, setData is never called and the chart keeps no data.
            if (!entries.isEmpty()) {

                //sort
                Collections.sort(entries, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry lhs, Entry rhs) {
                        return Float.compare(lhs.getX(), rhs.getX());
                    }
                });

                LineDataSet dataSet = new LineDataSet(entries, "");
                dataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
                dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
                dataSet.setLineWidth(2.0f);
                dataSet.setCircleRadius(5);
                dataSet.setDrawValues(false);
                data = new LineData(dataSet);
                chart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // The cast truncates the axis value to a slot index. It relies on x
                        // staying within 0..6 so it fits labels.
                        return labels.get((int) value);
                    }
                });

                chart.setData(data);

            }
        } else{
            Calendar cal = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
            // Same 56-day cutoff as in getMasteries. It is recomputed here, so it is a few
            // milliseconds later.
            cal.add(Calendar.DAY_OF_YEAR, -8*7);  // go back 8 weeks
            long months_ago = cal.getTimeInMillis();


            long current = System.currentTimeMillis();

            // The two-month x axis is in seconds since the epoch. Entries and the label formatter
            // must use the same unit.
            float startValue = TimeUnit.MILLISECONDS.toSeconds(months_ago);
            float endValue = TimeUnit.MILLISECONDS.toSeconds(current);
            chart.getXAxis().setAxisMinimum(startValue);
            chart.getXAxis().setAxisMaximum(endValue);

            chart.getXAxis().setLabelCount(9, true);

            for (int i = 0; i < masteries.size(); i++) {
                long date = masteries.get(i).getDate();


                float point = TimeUnit.MILLISECONDS.toSeconds(date);

                entries.add(new Entry(point, getValue(masteries.get(i))));

            }
            if(entries.size()!=0){
                //sort
                Collections.sort(entries, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry lhs, Entry rhs) {
                        return Float.compare(lhs.getX(), rhs.getX());
                    }
                });
                LineDataSet dataSet = new LineDataSet(entries, "");
                dataSet.setLineWidth(2.0f);
                dataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
                dataSet.setColor(ContextCompat.getColor(getActivity(), R.color.tabbar_color));
                dataSet.setCircleRadius(5);
                dataSet.setDrawValues(false);
                data = new LineData(dataSet);

                chart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // Converts the axis value back from seconds to milliseconds for the MM/dd
                        // label.
                        long dateMillis = TimeUnit.SECONDS.toMillis((long) value);
                        return formatter.format(dateMillis);

                    }
                });

                chart.setData(data);
            }

        }

        //sort by latest date first
        Collections.sort(masteries, new Comparator<MindfulnessRecord>() {
            @Override
            public int compare(MindfulnessRecord lhs, MindfulnessRecord rhs) {
                return Long.compare(rhs.getDate(), lhs.getDate());
            }
        });

        //update details section
        LayoutInflater	inflater=getActivity().getLayoutInflater();
        for(int i = 0; i < masteries.size(); i++) {
            MindfulnessRecord record = masteries.get(i);
            View row = inflater.inflate(R.layout.item_graph_detail_row, null);

            TableRow rel_row = row.findViewById(R.id.item_graph_detail_layout);

            TextView date = row.findViewById(R.id.item_graph_txt_1);
            TextView score = row.findViewById(R.id.item_graph_txt_2);
             // SimpleDateFormat takes the long as a Number of epoch milliseconds.
             date.setText(formatter.format(record.getDate()));

            int value = getValue(record);

            score.setText(Integer.toString(value));

            // TalkBack reads the row as "on <date> <value> score" instead of reading the two cells
            // separately.
            rel_row.setContentDescription(getString(R.string.on) + " " +
                    AppUtils.getFormattedDateForTalkback(record.getDate()) + " " + Integer.toString(value) + " " + getString(R.string.score));

            // Rows are appended in the newest-first order set above.
            layout_details.addView(row);
        }

    }

}
