/*
 * Robolectric tests that reach each page through DrawerHome.open with a drawer row id, then check
 * the page on the returned Act_start. The information pages only need a non-empty content
 * container. Send feedback and Share are clicked, and the intent each click starts is inspected.
 * Both clicks start a wrapper intent, so the tests unwrap Intent.EXTRA_INTENT before checking the
 * action.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

/** J16, J19, J20: the information pages, Send feedback and Share, each from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    @Test
    public void informationPagesLayOutTheirContent() {
        // Each pair is a drawer row id and the id of the ViewGroup that page fills; a page passes
        // when that container has at least one child.
        int[][] pages = {
                {R.id.start_drawer_layout_how_use_app, R.id.how_use_layout_content},
                {R.id.start_drawer_layout_team, R.id.team_layout_content},
                {R.id.start_drawer_layout_references, R.id.references_layout_content}};
        for (int[] page : pages) {
            Act_start home = DrawerHome.open(page[0]);
            assertTrue(((ViewGroup) home.findViewById(page[1])).getChildCount() > 0);
        }
    }

    @Test
    public void sendFeedbackWritesAnEmail() {
        Act_start home = DrawerHome.open(R.id.start_drawer_layout_send_feedback);
        home.findViewById(R.id.send_feedback_btn_send).performClick();
        // The started intent is only a wrapper; the email intent is read from its EXTRA_INTENT,
        // and getNextStartedActivity removes it from the queue, so it is read once.
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The test checks both the SENDTO action and a mailto URI; only the scheme is checked, not
        // the address.
        assertEquals("mailto", email.getData().getScheme());
    }

    @Test
    public void shareSendsTheAppsText() {
        Act_start home = DrawerHome.open(R.id.start_drawer_layout_share);
        assertTrue(((ViewGroup) home.findViewById(R.id.share_app_container)).getChildCount() > 0);
        home.findViewById(R.id.share_app_btn_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Mindfulness Coach"));
    }
}
