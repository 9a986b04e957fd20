/*
 * Turns a JSON array of content entries into Android views appended to a container, and flattens
 * the same JSON into plain text for tracking. parseContentInLayout converts the margin and
 * text-size dimension resources to pixels once and prepares shared layout params for each
 * indentation level. It then sends each entry, by its "type" string, to createText, createTitle,
 * createImage, createLinkButton, createRow or createRowNumeric, and adds the results in array
 * order. Fonts come from TypefaceCache, so each asset path is loaded once. Link buttons capture
 * their type, link and content, and only open a dialer, an outside app or Act_webview when tapped.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_webview;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrodor.Components.ButtonTracking;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;

/**
 * Has only static members and keeps no state of its own; callers pass the Activity, inflater,
 * resource ids and colour on every call.
 */
public class ContentLayoutBuilder{

    /**
     * Values of an entry's "type" key. Text, image, title and the specific list kinds are matched
     * with equals, but the families are matched with contains("list") and contains("link"), and
     * the list test runs first.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_LIST_COMPLEX = "list_complex";
    public static final String TYPE_LIST_L2 = "list_l2";
    public static final String TYPE_LIST_L3 = "list_l3";
    public static final String TYPE_LIST_NUMERIC = "list_numeric";
    public static final String TYPE_LIST_NUMERIC_SPECIFIC = "list_numeric_specific";
    public static final String TYPE_LINK_STANDARD = "link_standard";
    public static final String TYPE_LINK_WEB = "link_web";
    public static final String TYPE_LINK_PHONE = "link_phone";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TITLE = "title";

    /**
     * Codes read from a "gravity" key by the text, title, image and link builders; any other
     * number leaves the view's alignment unchanged.
     */
    public static final int img_gravity_left = -1;
    public static final int img_gravity_center = 0;
    public static final int img_gravity_right = 1;

    /**
     * Parse the raw JSON content into views added to the container
     */
    public static void parseContentInLayout(Activity act, LayoutInflater inflater, LinearLayout container, String content, int textSize, int marginSize, int color){

        // A JSONException, such as a missing "type", "content" or "depth" key, ends the loop at
        // that entry. Views added for earlier entries stay in the container, and the exception is
        // only printed.
        try {
            JSONArray jsonArrayPages = new JSONArray(content);
            // marginSize and textSize are dimension resource ids, turned into pixels here once and
            // reused for every entry.
            int margin = act.getResources().getDimensionPixelOffset(marginSize);
            int textSizeFinal = act.getResources().getDimensionPixelSize(textSize);
            // Full width with only a bottom margin; used by text, titles and list tables before
            // any indentation is applied.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, margin);

            LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Top-level link buttons also get side margins; createLinkButton copies these params,
            // so this shared object is not changed by any one button.
            paramsWrap.setMargins(margin, 0, margin, margin);

            LinearLayout.LayoutParams paramsLinkButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLinkButton.setMargins(0,0,0,margin);

            // Indentation steps for lists, as multiples of margin: with a 16 px margin the four
            // param sets give left margins of 32, 48, 64 and 112 px. paramsList is also applied to
            // every row by createRow and createRowNumeric.
            TableLayout.LayoutParams paramsList = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsList.setMargins(margin * 2, 0, 0, 0);

            TableLayout.LayoutParams paramsList2 = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsList2.setMargins(margin * 3, 0, 0, 0);

            TableLayout.LayoutParams paramsList3 = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsList3.setMargins(margin * 4, 0, 0, 0);

            TableLayout.LayoutParams paramsList4 = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Used only for depth-3 complex lists, while plain list_l3 tables use paramsList3.
            paramsList4.setMargins((margin*7), 0, 0, 0);

            int length = jsonArrayPages.length();
            for (int count = 0; count < length; count++) {
                JSONObject post = jsonArrayPages.getJSONObject(count);

                String type = post.getString("type");
                // Read as a string even for lists; the list branches parse this text again as a
                // JSON array.
                String contentPage = post.getString("content");

                //text
                if (type.equals(TYPE_TEXT)) {
                    // This overload also applies an optional "gravity" from the entry.
                    AppCompatTextView text = createText(act, params, margin,
                            textSizeFinal, contentPage, post, color);
                    container.addView(text);
                }

                //any list
                else if(type.contains("list")) {
                    //complex list
                    if(type.equals(TYPE_LIST_COMPLEX)){
                        //depth equals one number, which is the level of the list in layout
                        int depth = post.getInt("depth");

                        // Starts with unindented params; the switch after the rows replaces them
                        // for depths 1 to 3, so any other depth stays at the left edge.
                        TableLayout tableLayout = new TableLayout(act);
                        tableLayout.setLayoutParams(params);
                        JSONArray listItemArray = new JSONArray(contentPage);

                        //rows of list
                        for(int j = 0; j < listItemArray.length(); j++){
                            // Each row is itself an array of text and link items, placed in order
                            // in the inflated row's inner container.
                            JSONArray indivitualRow = listItemArray.getJSONArray(j);
                            //individual rows of list
                            View itemRow = inflater.inflate(R.layout.item_row_complex_list, null);
                            // The row's bullet view: depths 2 and 3 overwrite its text below,
                            // while depth 1 keeps what the layout defines.
                            TextView textView = itemRow.findViewById(R.id.item_row_screen_txt_round);
                            LinearLayout listItemsRowContainer = itemRow.findViewById(R.id.item_row_screen_layout);

                            for(int k = 0; k < indivitualRow.length(); k++){
                                //get the individual JSON object
                                JSONObject link = indivitualRow.getJSONObject(k);
                                //get type and content
                                String itemContent = link.getString("content");
                                String itemType = link.getString("type");

                                //check if type is text
                                if(itemType.equals(TYPE_TEXT)){
                                    // A margin of 0 gives no horizontal padding inside the row,
                                    // unlike top-level text.
                                    AppCompatTextView text = createText(act, params, 0,
                                            textSizeFinal, itemContent, link, color);
                                    //add text to row
                                    listItemsRowContainer.addView(text);
                                }
                                //check if type is link
                                if(itemType.contains("link")){
                                    // Stays null when the item has no "link" key; phone links dial
                                    // the displayed content and do not need it.
                                    String linkURL = null;
                                    if(link.has("link")){
                                        linkURL = link.getString("link");
                                    }
                                    boolean fullWidth = false;
                                    // Full width and gravity are read from the enclosing list
                                    // entry, not from the item, so all link buttons in one complex
                                    // list share them.
                                    if(AppUtils.isJSONOk(post,"full")){
                                        fullWidth = post.getBoolean("full");
                                    }
                                    // paramsLinkButton has only a bottom margin, so these buttons
                                    // have no side margins within the row.
                                    AppCompatButton link_button = createLinkButton(act,paramsLinkButton, margin, textSizeFinal, post, itemType, linkURL, itemContent, fullWidth);
                                    //add button to row
                                    listItemsRowContainer.addView(link_button);
                                }
                            }
                            // Depth 2 gets a hollow circle and depth 3 a filled diamond, the same
                            // symbols createRow uses for list_l2 and list_l3.
                            switch (depth){
                                case 1:
                                    break;
                                case 2:
                                    textView.setText("\u25CB");
                                    break;
                                case 3:
                                    textView.setText("\u25c6");
                                    break;
                                default:
                                    break;
                            }
                            //add row to table
                            tableLayout.addView(itemRow);
                        }
                        //make indentation
                        switch (depth){
                            case 1:
                                tableLayout.setLayoutParams(paramsList);
                                break;
                            case 2:
                                tableLayout.setLayoutParams(paramsList2);
                                break;
                            case 3:
                                // Depth 3 uses the widest indent, seven margins, rather than
                                // paramsList3.
                                tableLayout.setLayoutParams(paramsList4);
                                break;
                        }
                        //add table to container
                        container.addView(tableLayout);
                    }

                    //non complex list
                    else{
                        //like {"type":"list", "content":["li","li","li"]}
                        JSONArray listItemArray = new JSONArray(contentPage);

                        TableLayout tableLayout = new TableLayout(act);
                        if(type.equals(TYPE_LIST_NUMERIC)){
                            tableLayout.setLayoutParams(params);
                            //add rows to table
                            for (int j = 0; j < listItemArray.length(); j++) {
                            	// The label comes from the index: j = 0 shows "1)", and j = 2
                            	// shows "3)".
                            	tableLayout.addView(createRowNumeric(act, inflater, j, textSizeFinal, listItemArray.getString(j), paramsList, color));
                            }
                            container.addView(tableLayout);
                        }
                        else if(type.equals(TYPE_LIST_NUMERIC_SPECIFIC)){
                            tableLayout.setLayoutParams(params);
                            //add rows to table
                            for (int j = 0; j < listItemArray.length(); j++) {
                                // Each item is an object with "number" and "string".
                                // createRowNumeric still adds one, so {"number":4} is shown as
                                // "5)".
                                tableLayout.addView(createRowNumeric(act, inflater, listItemArray.getJSONObject(j).getInt("number"), textSizeFinal, listItemArray.getJSONObject(j).getString("string"), paramsList, color));
                            }
                            container.addView(tableLayout);
                        }
                        else {
                            //prepare container based on type
                            //level 1 list
                            if (type.equals(TYPE_LIST)) {
                                tableLayout.setLayoutParams(params);
                            }
                            //level 2 list
                            else if (type.equals(TYPE_LIST_L2)) {
                                tableLayout.setLayoutParams(paramsList2);
                            }
                            //level 3 list
                            else {
                                // Reached by list_l3 and by any other type containing "list" that
                                // matched none of the cases above.
                                tableLayout.setLayoutParams(paramsList3);
                            }
                            //add rows to table
                            for (int j = 0; j < listItemArray.length(); j++) {
                                // Every row gets paramsList, so rows sit two margins in from their
                                // table, and the table's own params set the list level.
                                tableLayout.addView(createRow(act, inflater, type, textSizeFinal, listItemArray.getString(j), paramsList, color));
                            }
                            //add table to container
                            container.addView(tableLayout);
                        }
                    }
                }

                //top level link
                else if(type.contains("link")){
                    // Left null when absent, just as in the complex list branch.
                    String link = null;
                    if(post.has("link")){
                        link = post.getString("link");
                    }
                    boolean fullWidth = false;
                    if(AppUtils.isJSONOk(post,"full")){
                        fullWidth = post.getBoolean("full");
                    }
                    AppCompatButton link_button = createLinkButton(act,paramsWrap, margin, textSizeFinal, post, type, link, contentPage, fullWidth);
                    container.addView(link_button);
                }

                ///top level image
                else if(type.equals(TYPE_IMAGE)){
                    // Both "gravity" and "contentDescription" are required here; a missing key
                    // throws and ends parsing at this entry.
                    int align = post.getInt("gravity");
                    View view = createImage(act, contentPage, margin, post.getString("contentDescription"), align);
                    container.addView(view);
                }

                //top level title
                else if(type.equals(TYPE_TITLE)){
                    AppCompatTextView text = createTitle(act, params, margin,
                            textSizeFinal, contentPage, post, color);
                    container.addView(text);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse a downloadable description into text paragraphs
     */
    public static void parseDownloadableDescriptionInLayout(Activity act, LayoutInflater inflater,
    		LinearLayout container, String content, int textSize, int marginSize, int color){
		
        // split takes a regular expression, so each dot in this delimiter matches any single
        // character. Trailing empty pieces are dropped, but content that starts with the delimiter
        // yields an empty first paragraph.
        final String delimiter = "00.00";
        String[] paragraphs = content.split(delimiter);
		
        int margin = act.getResources().getDimensionPixelOffset(marginSize);
        int textSizeFinal = act.getResources().getDimensionPixelSize(textSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, margin);		
		
        for (int i = 0; i < paragraphs.length; i++) {
            // Uses the createText overload without a JSON object, so paragraphs get no gravity.
            // For example, "A00.00B" gives two views, "A" and "B".
            AppCompatTextView text = createText(act, params, margin, textSizeFinal, paragraphs[i], color);
            container.addView(text);
        }
    }

    /**
     * Helper method used in parsing to create text to add to page
     */
    public static AppCompatTextView createText(final Activity act, LinearLayout.LayoutParams params, int margin, int textSize, String contentPage, int color) {
        // Content is rendered as HTML through AppUtils.fromHtml. Padding is added only on the left
        // and right, and the vertical gap comes from the bottom margin in params.
        AppCompatTextView text = new AppCompatTextView(act);
        text.setLayoutParams(params);
        text.setPadding(margin, 0, margin, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setTextColor(ContextCompat.getColor(act, color));
        text.setText(AppUtils.fromHtml(contentPage));
        text.setFocusable(true);
        // Selectable and focusable, so the text can be copied and reached by keyboard and
        // accessibility focus.
        text.setTextIsSelectable(true);
        text.setFocusableInTouchMode(true);
        text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // TypefaceCache creates the font from the asset on first use and hands back the same
        // Typeface for later views.
        Typeface typeface = TypefaceCache.get(act, "fonts/Lato-Regular.ttf");
        text.setTypeface(typeface);
        // Adds 4 dp of extra space between lines with a multiplier of 1; at a screen density of
        // 2.0 that is 8 px.
        text.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, act.getResources().getDisplayMetrics()), 1);
        return text;
    }

    /**
     * Helper method used in parsing to create text to add to page
     */
    public static AppCompatTextView createText(final Activity act, LinearLayout.LayoutParams params, int margin, int textSize, String contentPage, JSONObject post, int color) {
        // Builds the same view as the overload above, then applies an optional alignment taken
        // from post.
        AppCompatTextView text = new AppCompatTextView(act);
        text.setLayoutParams(params);
        text.setPadding(margin, 0, margin, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setTextColor(ContextCompat.getColor(act, color));
        text.setText(AppUtils.fromHtml(contentPage));
        text.setFocusable(true);
        text.setTextIsSelectable(true);
        text.setFocusableInTouchMode(true);
        text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        Typeface typeface = TypefaceCache.get(act, "fonts/Lato-Regular.ttf");
        text.setTypeface(typeface);
        text.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, act.getResources().getDisplayMetrics()), 1);
        //get gravity
        if(AppUtils.isJSONOk(post,"gravity")){
            try {
                int align = post.getInt("gravity");
                switch (align){
                    case img_gravity_left: //left
                        text.setGravity(Gravity.LEFT);
                        break;
                    case img_gravity_center: //center
                        text.setGravity(Gravity.CENTER);
                        break;
                    case img_gravity_right: //right
                        text.setGravity(Gravity.RIGHT);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Helper method used in parsing to create a title to add to page
     */
    public static AppCompatTextView createTitle(final Activity act, LinearLayout.LayoutParams params, int margin, int textSize, String contentPage, JSONObject post, int color) {
        // Titles differ from body text: 1.1 times the size, a bold font, no extra line spacing and
        // no focus in touch mode.
        AppCompatTextView text = new AppCompatTextView(act);
        text.setLayoutParams(params);
        text.setPadding(margin, 0, margin, 0);
        // For example, a 40 px text size gives a 44.0 px title.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize*1.1));
        text.setTextColor(ContextCompat.getColor(act, color));
        text.setText(AppUtils.fromHtml(contentPage));
        text.setFocusable(true);
        text.setTextIsSelectable(true);
        text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        Typeface typeface = TypefaceCache.get(act, "fonts/Lato-Bold.ttf");
        text.setTypeface(typeface);
        //get gravity
        if(AppUtils.isJSONOk(post,"gravity")){
            try {
                int align = post.getInt("gravity");
                switch (align){
                    case img_gravity_left: //left
                        text.setGravity(Gravity.LEFT);
                        break;
                    case img_gravity_center: //center
                        text.setGravity(Gravity.CENTER);
                        break;
                    case img_gravity_right: //right
                        text.setGravity(Gravity.RIGHT);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Helper method used in parsing to create image to add to page
     */
    public static View createImage(final Activity act, String contentPage, int margin, String contentDescription, int align) {
        //build the params based off the incoming align, -1 = left, 0 = center, 1 = right
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gravity is set on the layout params, so the parent LinearLayout positions the image; any
        // other align value leaves it unset.
        switch (align){
            case img_gravity_left: //left
                params.gravity = Gravity.LEFT;
                break;
            case img_gravity_center: //center
                params.gravity = Gravity.CENTER;
                break;
            case img_gravity_right: //right
                params.gravity = Gravity.RIGHT;
                break;
        }
        AppCompatImageView image = new AppCompatImageView(act);
        image.setLayoutParams(params);
        // Padding, not margins, spaces the image by one margin on every side.
        image.setPadding(margin, margin, margin, margin);
        // contentPage holds a drawable name here, which AppUtils turns into a resource id.
        int imgId = AppUtils.getResourceDrawableFromName(act, contentPage);
        image.setImageResource(imgId);
        image.setContentDescription(contentDescription);
        image.setFocusable(true);
        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        return image;
    }

    /**
     * Helper method used in parsing to create link to add to page
     */
    public static AppCompatButton createLinkButton(final Activity act, LinearLayout.LayoutParams paramsLinkButton, int dimensionPixelOffset,
                                          int textSizeFinal, JSONObject post, final String type, final String link,
                                          final String contentPage, boolean fullWidth) {
        // Returned as AppCompatButton, so callers see only the base type.
        ButtonTracking link_button = new ButtonTracking(act);
        // Each button gets its own copy, so its width and gravity do not carry over to later links.
        paramsLinkButton = new LinearLayout.LayoutParams(paramsLinkButton);
        link_button.setLayoutParams(paramsLinkButton);
        link_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFinal);
        link_button.setTextColor(Color.WHITE);
        link_button.setPadding(dimensionPixelOffset, 0, dimensionPixelOffset, 0);
        link_button.setBackgroundResource(R.drawable.custom_btn_tabbar);
        link_button.setText(Html.fromHtml(contentPage));
        link_button.setAllCaps(false);
        link_button.setFocusable(true);
        link_button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        Typeface typeface = TypefaceCache.get(act, "fonts/Lato-Regular.ttf");
        link_button.setTypeface(typeface);
        // The tracking id is the rendered label as plain text, with its markup removed.
        link_button.setTrackingId(Html.fromHtml(contentPage).toString());
        // The spoken description joins a localized prefix with contentPage as given, not as
        // rendered.
        if(type.equals(TYPE_LINK_PHONE)){
            link_button.setContentDescription(act.getString(R.string.call) + " " + contentPage);
        }
        else{
            link_button.setContentDescription(act.getString(R.string.visit_website) + " " + contentPage);
        }
        //change layout params if full width
        if(fullWidth){
            paramsLinkButton.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        //else, change layout params based on JSON's alignment argument
        else if(AppUtils.isJSONOk(post,"gravity")){
            try {
                int align = post.getInt("gravity");
                switch (align){
                    case img_gravity_left: //left
                        paramsLinkButton.gravity = Gravity.LEFT;
                        break;
                    case img_gravity_center: //center
                        // Center maps to CENTER_HORIZONTAL here, while text and images use CENTER.
                        paramsLinkButton.gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case img_gravity_right: //right
                        paramsLinkButton.gravity = Gravity.RIGHT;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //add the button listener
        link_button.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // Phone links dial, link_standard opens the URL in whatever app handles it, and
                // link_web or any other link type opens the in-app Act_webview.
                if(type.equals(TYPE_LINK_PHONE)){
                    // For phone links the visible content is the number; ACTION_DIAL opens the
                    // dialer with the number filled in and does not place the call.
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contentPage, null));
                    act.startActivity(intent);
                }
                else if(type.equals(TYPE_LINK_STANDARD)){
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    act.startActivity(intent);
                }
                else{
                    //setup intent
                    Intent myIntent = new Intent(act, Act_webview.class);
                    //put data
                    myIntent.putExtra("url", link);
                    // The button's content also serves as the web view's title.
                    myIntent.putExtra("title", contentPage);
                    //open the web view
                    act.startActivity(myIntent);
                }
            }
        });
        return link_button;
    }

    /**
     * Helper method used in parsing to create list row to add to table
     */
    public static View createRow(final Activity act, LayoutInflater inflater, String type,
                                  int textSizeFinal, String itemContent, TableLayout.LayoutParams paramsList, int color) {
        // Inflated without a parent, so the row's layout params are set explicitly before it is
        // returned.
        View itemRow = inflater.inflate(R.layout.item_row_screen, null);
        AppCompatTextView listItem = itemRow.findViewById(R.id.item_row_screen_txt);
        // The bullet view keeps the layout's own text for a plain list; it is replaced by a hollow
        // circle for list_l2 and a diamond for list_l3.
        AppCompatTextView roundItem = itemRow.findViewById(R.id.item_row_screen_txt_round);
        listItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFinal);
        roundItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFinal);
        listItem.setTextColor(ContextCompat.getColor(act, color));
        listItem.setText(AppUtils.fromHtml(itemContent));
        listItem.setFocusable(true);
        listItem.setTextIsSelectable(true);
        listItem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        Typeface typeface = TypefaceCache.get(act, "fonts/Lato-Regular.ttf");
        listItem.setTypeface(typeface);
        listItem.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, act.getResources().getDisplayMetrics()), 1);
        if (type.equals(TYPE_LIST_L2)) {
            roundItem.setText("\u25CB");
        } else if (type.equals(TYPE_LIST_L3)) {
            roundItem.setText("\u25c6");
        }
        //add row to table
        itemRow.setLayoutParams(paramsList);
        return itemRow;
    }

    /**
     * Builds a row like createRow, but the bullet view shows j + 1 followed by ")" and also takes
     * the text colour; callers pass either a zero-based index or a stored number.
     */
    public static View createRowNumeric(final Activity act, LayoutInflater inflater,
    		int j, int textSizeFinal, String itemContent, TableLayout.LayoutParams paramsList, int color) {
        View itemRow = inflater.inflate(R.layout.item_row_screen, null);
        AppCompatTextView listItem = itemRow.findViewById(R.id.item_row_screen_txt);
        AppCompatTextView roundItem = itemRow.findViewById(R.id.item_row_screen_txt_round);
        listItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFinal);
        roundItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFinal);
        listItem.setTextColor(ContextCompat.getColor(act, color));
        roundItem.setTextColor(ContextCompat.getColor(act, color));
        listItem.setText(AppUtils.fromHtml(itemContent));
        listItem.setFocusable(true);
        listItem.setTextIsSelectable(true);
        listItem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        roundItem.setText(Integer.toString(j + 1) + ")");
        Typeface typeface = TypefaceCache.get(act, "fonts/Lato-Regular.ttf");
        listItem.setTypeface(typeface);
        listItem.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, act.getResources().getDisplayMetrics()), 1);
        //add row to table
        itemRow.setLayoutParams(paramsList);
        return itemRow;
    }

    /**
     * Helper method used to build string for tracking processing
     */
    public static String parseContentForTracking(String content){
        // Flattens the same entry array into one string: text, link and title entries add their
        // rendered content, images add their description, and lists add nothing.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            JSONArray jsonArrayPages = new JSONArray(content);
            int length = jsonArrayPages.length();
            for (int count = 0; count < length; count++) {
                JSONObject post = jsonArrayPages.getJSONObject(count);
                String type = post.getString("type");
                String contentPage = post.getString("content");
                // A space comes before every entry after the first, even list entries that add no
                // text. So text "Hi", then a list, then text "Bye" gives "Hi  Bye", and only the
                // ends are trimmed.
                if(count != 0){
                    stringBuilder.append(" ");
                }
                //for every text, unformat text and add to string builder
                if(type.equals(TYPE_TEXT)){
                    CharSequence text = AppUtils.fromHtml(contentPage);
                    stringBuilder.append(text);
                }

                //for every link, unformat link and add to string builder
                else if(type.contains("link")){
                    CharSequence text = AppUtils.fromHtml(contentPage);
                    stringBuilder.append(text);
                }

                //for every image with a content description, unformat its content and add
                else if(type.equals(TYPE_IMAGE)){
                    // getString throws if the key is missing, which ends the loop and returns what
                    // has been built so far.
                    String contentDescription = post.getString("contentDescription");
                    if(contentDescription != null){
                        CharSequence description = AppUtils.fromHtml(contentDescription);
                        stringBuilder.append(description);
                    }
                }

                //for every title, unformat text and add to string builder
                else if(type.equals(TYPE_TITLE)){
                    CharSequence text = AppUtils.fromHtml(contentPage);
                    stringBuilder.append(text);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // trim removes the leading and trailing separator spaces; an empty array, or content that
        // fails to parse as an array, gives an empty string.
        return stringBuilder.toString().trim();
    }
}
