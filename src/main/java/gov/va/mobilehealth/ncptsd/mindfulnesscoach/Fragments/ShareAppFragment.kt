/*
 * Shows the share-this-app screen. The layout is inflated in onCreateView, and onViewCreated then
 * looks up the views, so the lateinit fields can only be read after that callback has run. The
 * image is sized to a square a quarter of the screen width. The container is filled with content
 * parsed from an asset file. The button opens a system chooser that sends a fixed plain-text
 * message, and the app receives nothing back from it.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ContentLayoutBuilder
import valrodor.Components.ButtonTracking
import valrodor.Components.PageTrackingFragment

class ShareAppFragment : PageTrackingFragment() {
    lateinit var shareAppContainer: LinearLayout
    lateinit var shareAppImage: ImageView
    lateinit var shareAppButtonShare: ButtonTracking

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The width is derived from the activity's screen width, so a 1080-pixel-wide screen gives
        // a 270-pixel square; both dimensions are set from this one value.
        val w = AppUtils.getScreenWidth(activity) / 4
        shareAppImage = view.findViewById(R.id.share_app_img)
        shareAppImage.layoutParams.width = w
        shareAppImage.layoutParams.height = w
        val shareAppText = AppUtils.readAssetsFile(activity, Constants.FILE_SHARE_APP)
        shareAppContainer = view.findViewById(R.id.share_app_container)
        // Text size, padding and color are passed as resource ids, and the builder turns the asset
        // text into child views of the container.
        ContentLayoutBuilder.parseContentInLayout(requireActivity(), requireActivity().layoutInflater, shareAppContainer, shareAppText, R.dimen.txt_xnormal, R.dimen.padding_large, android.R.color.black)
        shareAppButtonShare = view.findViewById(R.id.share_app_btn_share)
        shareAppButtonShare.setOnClickListener {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_TEXT, """Check out this app, Mindfulness Coach, free on the App Store and Google Play!
                        Android: https://play.google.com/store/apps/details?id=YOUR_PLAY_APP_ID
                        iOS: https://apps.apple.com/us/app/mindfulness-coach/idYOUR_APP_STORE_ID""".trimIndent())
            // Without a MIME type, apps that accept ACTION_SEND could not be matched against this
            // intent.
            sharingIntent.type = "text/plain"
            // Wrapping the intent in a chooser makes the picker appear on every tap, titled with
            // the share_this_app string.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_this_app)))
        }
    }
}
