/*
 * Builds the settings screen, where the user can erase goals, the mindfulness assessment, the
 * training plan or all app data, open the about and privacy policy screens, and turn anonymous
 * usage data collection on or off. onCreateView wires each row to onClick, which tells the rows
 * apart by view ID. Each erase action goes through a confirmation dialog, and only its positive
 * button does the deletion. The analytics choice is kept in shared preferences under
 * "usage_data_enabled": it is read when the view is built and written by the switch listener,
 * which also starts or stops the AnalyticsManager session.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_about;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_content;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_license_agreement;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import analytics.AnalyticsManager;
import valrodor.Components.PageTrackingFragment;

import java.io.File;

public class SettingsFragment extends PageTrackingFragment implements View.OnClickListener {

   // ------------------------------------
   // *********** OBJECT FIELDS ***********
   // ------------------------------------

   private TextView txt_reset_goals;
   private TextView txt_reset_mindfulness_assessment;
   private TextView txt_reset_training_plan;
   private TextView txt_reset_app;
   private TextView txt_about;
   private TextView txt_privacy_policy;
   /**
    * Row that holds the switch; its content description carries the on/off state for screen
    * readers, and tapping it flips the switch.
    */
   private LinearLayout layout_usage_data;
   private SwitchCompat switch_usage_data;

   // ------------------------------------
   // ********* LIFECYCLE METHODS *********
   // ------------------------------------

   /**
    * Default (empty) constructor. Required by the Android Framework to properly inflate the Fragment.
    */
   public SettingsFragment() {
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.frag_settings, container, false);

      txt_reset_goals = view.findViewById(R.id.settings_txt_reset_goals);
      txt_reset_mindfulness_assessment = view.findViewById(R.id.settings_txt_reset_mindfulness_mastery);
      txt_reset_training_plan = view.findViewById(R.id.settings_txt_reset_training_plan);
      txt_reset_app = view.findViewById(R.id.settings_txt_reset_app);
      txt_about = view.findViewById(R.id.settings_txt_about);
      txt_privacy_policy = view.findViewById(R.id.settings_txt_privacy_policy);
      layout_usage_data = view.findViewById(R.id.settings_layout_provide_anonymous_usage_data);
      switch_usage_data = view.findViewById(R.id.settings_switch_provide_anonymous_usage_data);

      // Default the analytics switch state to enabled (checked)
      SharedPreferences prefs = AppUtils.getSharedPreferences(getActivity());
      // A missing key reads as true, so a fresh install, or one whose preferences were wiped by a
      // full reset, shows collection as on.
      boolean isAnalyticsEnabled = prefs.getBoolean("usage_data_enabled", true);

      // The switch is set here, before its listener is attached below, so this initial setChecked
      // neither rewrites the preference nor touches the AnalyticsManager.
      if (isAnalyticsEnabled) {
         // The description is built as label + " on " + the button word, so a screen reader
         // announces the current state together with the row.
         layout_usage_data.setContentDescription(getString(R.string.provide_anonymous_usage_data) + " on " + getString(R.string.button));
         switch_usage_data.setChecked(true);
      }
      else {
         layout_usage_data.setContentDescription(getString(R.string.provide_anonymous_usage_data) + " off " + getString(R.string.button));
         switch_usage_data.setChecked(false);
      }

      switch_usage_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Store the user's selection. Default it to 'checked' until they change it.
            AppUtils.getSharedPreferencesEditor(getActivity())
                .putBoolean("usage_data_enabled", isChecked)
                .apply();

            // Inform analytics of the user selection
            if (isChecked) {
               // This user consented to the collection. Inform the AnalyticsManager and log the success
               layout_usage_data.setContentDescription(getString(R.string.provide_anonymous_usage_data) + " on " + getString(R.string.button));
               // Collection is enabled and the session started before "analytics_on" is logged, so
               // that event is logged with collection already on.
               AnalyticsManager.setEnabled(true);
               AnalyticsManager.startSession(requireActivity());
               AnalyticsManager.logEvent(getActivity(), "analytics_on", null);
            }
            else {
               // User has declined consent to collect. Inform the AnalyticsManager and log accordingly
               AnalyticsManager.logEvent(getActivity(), "analytics_off", null);
               layout_usage_data.setContentDescription(getString(R.string.provide_anonymous_usage_data) + " off " + getString(R.string.button));
               AnalyticsManager.setEnabled(false);
               AnalyticsManager.stopSession(requireActivity());
            }
         }
      });

      // All seven clickable views share this fragment as their listener, and onClick dispatches on
      // the view ID.
      txt_reset_goals.setOnClickListener(this);
      txt_reset_mindfulness_assessment.setOnClickListener(this);
      txt_reset_training_plan.setOnClickListener(this);
      txt_reset_app.setOnClickListener(this);
      txt_about.setOnClickListener(this);
      txt_privacy_policy.setOnClickListener(this);
      layout_usage_data.setOnClickListener(this);

      return view;
   }

   @Override
   public void onClick(View v) {
      // The checks are separate ifs rather than an else-if chain; each compares against a
      // different view's ID, so at most one branch acts for a given tap.
      if (v.getId() == txt_reset_goals.getId())
         showReallyResetGoals();

      if (v.getId() == txt_reset_mindfulness_assessment.getId())
         showReallyResetAssessment();

      if (v.getId() == txt_reset_training_plan.getId())
         showReallyResetTrainingPlan();

      if (v.getId() == txt_reset_app.getId())
         showReallyResetApp();

      if (v.getId() == txt_about.getId())
         startActivity(new Intent(getActivity(), Act_about.class));

      if (v.getId() == txt_privacy_policy.getId()) {
         // Act_content receives the screen title under "title" and the name of the file holding
         // the privacy policy under "file".
         Intent intent = new Intent(getActivity(), Act_content.class);
         intent.putExtra("title", getString(R.string.privacy_policy));
         intent.putExtra("file", Constants.FILE_PRIVACY_POLICY);
         startActivity(intent);
      }

      // Tapping the row toggles the switch, which fires the checked-change listener, so the
      // preference, description and analytics session update exactly as if the switch itself were
      // tapped.
      if (v.getId() == layout_usage_data.getId()) switch_usage_data.setChecked(!switch_usage_data.isChecked());
   }

   /**
    * Asks for confirmation, and on yes wipes stored state in this order: all preferences, the
    * database, the saved pictures folder and the tool folders. It then calls getTools, opens the
    * license agreement and finishes the host activity.
    */
   public void showReallyResetApp() {
      AlertDialog.Builder builder = AppUtils.getAlertDialogBuilder(getActivity(), getString(R.string.really_reset_application));

      builder.setPositiveButton(R.string.yes_reset, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // commit() writes synchronously, so the cleared preferences reach disk before the
            // activity is finished; this also drops "usage_data_enabled", so the switch reads as
            // on next time.
            AppUtils.getSharedPreferencesEditor(getActivity()).clear().commit();

            AppDatabase database = new AppDatabase(getActivity());
            database.clearAll(getActivity());

            // Removes the "MindfulnessImgs" folder under the shared public Pictures directory.
            AppUtils.deleteDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MindfulnessImgs"));
            ToolSettings.deleteAllDToolsFolder(getActivity());

            ToolSettings.getTools(getActivity(), getActivity(), null);

            // The license agreement screen is started and the hosting activity finished, so the
            // old screen is not left underneath it.
            Intent intent = new Intent(getActivity(), Act_license_agreement.class);
            startActivity(intent);
            getActivity().finish();

            dialog.dismiss();
         }
      });

      builder.setNegativeButton(R.string.no_cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Cancel only closes the dialog; nothing is changed.
            dialog.dismiss();
         }
      });

      builder.create().show();
   }

   /**
    * Same confirm-then-delete pattern; on yes, deleteAssessment runs against the database, and
    * preferences are left untouched.
    */
   public void showReallyResetAssessment() {
      AlertDialog.Builder builder = AppUtils.getAlertDialogBuilder(getActivity(), getString(R.string.really_reset_assessment));

      builder.setPositiveButton(R.string.yes_reset, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            AppDatabase db = new AppDatabase(getActivity());
            db.deleteAssessment();

            dialog.dismiss();
         }
      });

      builder.setNegativeButton(R.string.no_cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });

      builder.create().show();
   }

   /**
    * Same confirm-then-delete pattern, calling deleteGoals on a new AppDatabase.
    */
   public void showReallyResetGoals() {
      AlertDialog.Builder builder = AppUtils.getAlertDialogBuilder(getActivity(), getString(R.string.really_reset_goals));

      builder.setPositiveButton(R.string.yes_reset, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            AppDatabase db = new AppDatabase(getActivity());
            db.deleteGoals();

            dialog.dismiss();
         }
      });

      builder.setNegativeButton(R.string.no_cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });

      builder.create().show();
   }

   /**
    * On yes, deletes training data from the database, removes the "mindfulness_level" and
    * "done_level15" preference keys, and then calls MindfulHelpers.saveNewLevel once the old level
    * key is gone.
    */
   public void showReallyResetTrainingPlan() {
      AlertDialog.Builder builder = AppUtils.getAlertDialogBuilder(getActivity(), getString(R.string.really_reset_training_plan));

      builder.setPositiveButton(R.string.yes_reset, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            AppDatabase db = new AppDatabase(getActivity());
            db.deleteTraining();
            // Each removal uses its own editor and a synchronous commit, so both keys are off disk
            // before saveNewLevel runs.
            AppUtils.getSharedPreferencesEditor(getActivity()).remove("mindfulness_level").commit();
            AppUtils.getSharedPreferencesEditor(getActivity()).remove("done_level15").commit();
            MindfulHelpers.saveNewLevel(getActivity());

            dialog.dismiss();
         }
      });

      builder.setNegativeButton(R.string.no_cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });

      builder.create().show();
   }

}
