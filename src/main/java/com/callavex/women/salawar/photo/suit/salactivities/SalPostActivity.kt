/*
 * Hosts a two-tab feed pager and controls the route into uploading a photo. A logged-in user whose
 * uploads count is "0" goes straight to the folder picker. Anyone else first gets an unlock dialog
 * that shows a rewarded ad. Earning the reward sets pendingFolderCheck, and the next onResume
 * opens the picker. A valid path returned from the picker starts SalUploadActivity. After an
 * upload, reported through setupTabsAfterUpload or the "isUploaded" extra, leaving the screen
 * first passes through a one-time rate dialog, which is driven by a stored preference.
 */
package com.callavex.women.salawar.photo.suit.salactivities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.callavex.women.salawar.photo.suit.R
import com.callavex.women.salawar.photo.suit.adapters.TabPagerAdapter
import com.callavex.women.salawar.photo.suit.interfaces.LoginCallback
import com.callavex.women.salawar.photo.suit.interfaces.PostListener
import com.callavex.women.salawar.photo.suit.utils.AppUtils
import com.callavex.women.salawar.photo.suit.utils.ScrollDirectionKt
import saldbmodel.UserDetail
import java.io.File

class SalPostActivity : AppCompatActivity(), TabLayout.OnTabSelectedListener,
    PostListener,LoginCallback {

    /**
     * Assigned in onCreate, so anything that touches it before then throws; onDestroy reads it
     * inside a try.
     */
    private lateinit var helper: AppUtils
    private var backButton: ImageView? = null
    @JvmField var uploadButton: ImageView? = null
    private var pager: ViewPager2? = null
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Holds a loaded ad until it is shown and dismissed; null means no ad is ready, and
     * loadRewardAd fetches one.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by rewardListener when the reward is earned and consumed once in onResume.
     */
    private var pendingFolderCheck = false
    /**
     * When true, back goes to showRateDialog instead of leaving; showRateDialog resets it, so the
     * prompt appears at most once per upload.
     */
    private var uploaded: Boolean = false

    /**
     * The same empty Bundle is handed to every TabPagerAdapter this activity builds.
     */
    private val adapterArgs = Bundle()

    /**
     * Serves as both the SharedPreferences file name and the single key inside it.
     */
    private val ratePrefName = "ratePref"


    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED.
     */
    private val folderLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val returnedPath = result.data?.getStringExtra("filePath")
        // A picker result with no data yields null and shows the invalid-image toast; a path such
        // as "/x/a.jpg" also fails because it lacks the "WSPSE" substring; only a path that
        // contains it is forwarded.
        if(returnedPath.isNullOrEmpty() || !returnedPath.contains("WSPSE")) {
            helper.showToast(getString(R.string.invalid_image))
        } else {
            startActivity(Intent(this, SalUploadActivity::class.java).apply {
                putExtra("filePath", returnedPath)
            })
        }
    }


    /**
     * Rebuilds the adapter and tab wiring from scratch; pager must already be set by onCreate, or
     * the non-null assertions throw.
     */
    override fun setupTabs() {
        pagerAdapter = TabPagerAdapter(
            supportFragmentManager,
            2,
            adapterArgs,
            this
        )
        pager!!.adapter = pagerAdapter
        pager!!.offscreenPageLimit = 2
        val tabLayout: TabLayout = findViewById(R.id.tabs)!!
        tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.textLightIndigo
            )
        )
        // Tab 0 is labelled my_post and every other position is labelled all, which fits the page
        // count of 2.
        TabLayoutMediator(
            tabLayout, pager!!
        ) { tab, position ->
            tab.text = getString(
                if (position == 0) R.string.my_post else R.string.all
            )
        }.attach()

        tabLayout.addOnTabSelectedListener(this)
        // Always returns to the first tab, "my post", after a rebuild.
        pager!!.currentItem = 0
    }


    /**
     * Does the same rebuild as setupTabs, but first marks that an upload happened, so the next
     * back press or back button goes to the rate dialog.
     */
    override fun setupTabsAfterUpload() {
        uploaded = true
        pagerAdapter = TabPagerAdapter(
            supportFragmentManager,
            2,
            adapterArgs,
            this
        )
        pager!!.adapter = pagerAdapter
        pager!!.offscreenPageLimit = 2
        val tabLayout: TabLayout = findViewById(R.id.tabs)!!
        tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.textLightIndigo
            )
        )
        TabLayoutMediator(
            tabLayout, pager!!
        ) { tab, position ->
            tab.text = getString(
                if (position == 0) R.string.my_post else R.string.all
            )
        }.attach()

        tabLayout.addOnTabSelectedListener(this)
        pager!!.currentItem = 0
    }

    /**
     * After an upload, the system back action is redirected to the rate prompt; that prompt either
     * shows a dialog or finishes.
     */
    override fun onBackPressed() {
        if (uploaded) {
            showRateDialog()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Decides from the stored answer. An empty value shows the dialog. So does "remind me later",
     * since it matches neither of the other two strings. A stored rate_now or no_thanks value,
     * compared ignoring case, skips the dialog and finishes.
     */
    private fun showRateDialog(){

        val rateSharedPref = getSharedPreferences(
            ratePrefName,
            Context.MODE_PRIVATE
        )
        val ratePrefValue = rateSharedPref.getString(ratePrefName, "")
        if (ratePrefValue.isNullOrEmpty() ||
            !(ratePrefValue.equals(
                getString(R.string.no_thanks),
                true
            ) || ratePrefValue.equals(
                getString(R.string.rate_now),
                true
            ))
        ) {
            // Cleared before the dialog appears, so a second back press closes the screen
            // normally.
            uploaded = false
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setMessage(getString(R.string.rate_message))
            alertDialog.setCancelable(true)
            alertDialog.setNeutralButton(
                getString(R.string.rate_now)
            ) { dialog, which ->
                val editor = rateSharedPref.edit()
                editor.putString(
                    ratePrefName,
                    getString(R.string.rate_now)
                )
                editor.apply()
                // Opens the store app's page for this package; if no app handles market URIs, the
                // catch falls back to the web store URL.
                val uri = "market://details?id=$packageName".toUri()
                val goToMarket = Intent(
                    Intent.ACTION_VIEW, uri
                )
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "http://play.google.com/store/apps/details?id=$packageName".toUri()
                        )
                    )
                }
            }
            // Stores no_thanks so that later calls finish immediately instead of asking again.
            alertDialog.setNegativeButton(
                getString(R.string.no_thanks)
            ) { dialog, which ->
                if (dialog != null) {
                    val editor = rateSharedPref.edit()
                    editor.putString(
                        ratePrefName,
                        getString(R.string.no_thanks)
                    )
                    editor.apply()
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                    }
                }
            }
            // Stores remind_me_later, a value that does not end prompting, so the dialog returns
            // after the next upload.
            alertDialog.setPositiveButton(
                getString(R.string.remind_me_later)
            ) { dialog, _ ->
                dialog.dismiss()
                val editor = rateSharedPref.edit()
                editor.putString(
                    ratePrefName,
                    getString(R.string.remind_me_later)
                )
                editor.apply()
            }
            val alert = alertDialog.create()
            alert.show()
        }else{
            // The user has already answered rate_now or no_thanks, so leaving is not interrupted.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.salactivity_post)
        // Registers this instance with SalUploadActivity and SalLoginActivity so their callbacks
        // reach PostListener and LoginCallback here.
        SalUploadActivity.setUploadListener(this)
        SalLoginActivity.setLoginCallback(this)
        val from = intent.getStringExtra("from")
        helper = AppUtils(this)
        helper.logModuleEvent("Feed Activity")
        pager = findViewById(R.id.pager)
        // The extension property below takes the pager's first child, its internal RecyclerView,
        // and hands it to enforceSingleScrollDirection.
        pager?.let { viewPager ->
            ScrollDirectionKt.enforceSingleScrollDirection(viewPager.recyclerView)
        }

        uploadButton = findViewById(R.id.iv_upload)
        backButton = findViewById(R.id.iv_back)
        pagerAdapter = TabPagerAdapter(
            supportFragmentManager,
            2,
            adapterArgs,
            this
        )
        pager?.adapter = pagerAdapter
        pager?.offscreenPageLimit = 2
        val tabLayout: TabLayout = findViewById(R.id.tabs)!!
        tabLayout.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.textLightIndigo
            )
        )
        TabLayoutMediator(
            tabLayout, pager!!
        ) { tab, position ->
            tab.text = getString(
                if (position == 0) R.string.my_post else R.string.all
            )
        }.attach()

        tabLayout.addOnTabSelectedListener(this)

        // Picks the start tab from the "from" extra, ignoring case. For example, "folder" selects
        // tab 0 and copies "isUploaded", defaulting to false. "notification" selects tab 0. A null
        // or any other value opens tab 1, the all feed.
        when {
            from != null && from.equals("notification", true) -> {
                pager?.currentItem = 0
            }

            from != null && from.equals("folder", true) -> {
                uploaded = intent.getBooleanExtra("isUploaded", uploaded)
                pager?.currentItem = 0
            }

            else -> {
                pager?.currentItem = 1
            }
        }

        // With no user detail, the user is sent to log in; otherwise showUploadDialog decides
        // between the direct picker and the ad gate.
        uploadButton?.setOnClickListener {
                if (helper.getUserDetail() != null) {
                    showUploadDialog(helper.getUserDetail())
                } else {
                    helper.showToast(getString(R.string.please_login_first))
                    startActivity(Intent(this, SalLoginActivity::class.java))
                }
        }

        // Mirrors onBackPressed, except that without an upload it calls finish directly.
        backButton?.setOnClickListener {
            if (uploaded){
                showRateDialog()
            }else{
                finish()
            }
        }

    }

    /**
     * Any exception from teardown or from dismissing the helper's dialog is swallowed.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            helper.dismissDialog()
        } catch (e: Exception) {
        }
    }

    /**
     * Returning from the rewarded ad resumes this activity; the flag is cleared before opening the
     * picker so it opens only once per reward.
     */
    override fun onResume() {
        super.onResume()
        if (pendingFolderCheck) {
            pendingFolderCheck = false
            openFolderPicker()
        }
        // Refreshes the pages on each resume, then makes sure an ad is preloaded.
        pagerAdapter?.notifyDataSetChanged()
        loadRewardAd()
    }

    /**
     * Loads only when no ad is held, so repeated resumes do not stack requests; only a successful
     * load stores the ad, and the dismiss callback clears it so the next call fetches a fresh one.
     */
    private fun loadRewardAd() {
        val callback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
            }

            override fun onAdDismissedFullScreenContent() {
                rewardedAd = null
            }
        }
        if (rewardedAd == null) {
            RewardedAd.load(this,
                getString(R.string.reward_ad_id),
                AppUtils.buildAdRequest(),
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        rewardedAd!!.setFullScreenContentCallback(callback)
                    }
                })
        }
    }


    /**
     * The [RecyclerView] that this [ViewPager2] holds as its first child.
     */
    val ViewPager2.recyclerView: RecyclerView
        get() = this[0] as RecyclerView


    /**
     * listFiles returns null when the path is not a readable directory. Both that case and an
     * empty folder show an alert whose OK button finishes the activity. Only a folder with at
     * least one file launches SalFolderActivity through folderLauncher.
     */
    private fun openFolderPicker() {
        val path = helper.getAppFolderPath()
        val directory = File(path)
        if (directory.listFiles() != null && directory.listFiles()!!.isNotEmpty()) {
            val intent = Intent(this, SalFolderActivity::class.java)
            // Tells SalFolderActivity that this screen opened it.
            intent.putExtra("from", "Post")
            folderLauncher.launch(intent)
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.attention))
            builder.setMessage(getString(R.string.please_create_at_least_one_photo))
            builder.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            builder.show()
        }
    }


    /**
     * Does nothing for null details. An uploads value of "0", ignoring case, opens the picker
     * without an ad. Any other value builds the unlock dialog. Exceptions thrown while building it
     * are caught and ignored.
     */
    fun showUploadDialog(details: UserDetail?) {
        if (details != null) {
        try {
        if (details.uploads.equals("0", true)) {
            openFolderPicker()
        } else {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Not cancelable, so only the cancel icon or the watch button closes it.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.sallayout_dialog)
            val cancel = dialog.findViewById<View>(R.id.iv_cancel) as ImageView
            val feature = dialog.findViewById<View>(R.id.iv_feature) as ImageView
            val title = dialog.findViewById<TextView>(R.id.tv_title)!!
            val message = dialog.findViewById<TextView>(R.id.tv_message)!!
            val watchAd = dialog.findViewById<LinearLayout>(R.id.ll_watch)!!
            feature.setImageResource(R.drawable.upload)
            val messageText = getString(R.string.upload_ad_message)
            val titleText = getString(R.string.unlock) + " " + getString(R.string.upload)
            message.setText(messageText)
            title.setText(titleText)

            cancel.setOnClickListener(DismissClickListener(dialog))
            // Closes the dialog first, then shows the ad only when the network is up and an ad is
            // loaded. Without a loaded ad it starts a new load and tells the user no video is
            // available yet.
            watchAd.setOnClickListener {
                if (dialog.isShowing) dialog.dismiss()
                if (helper.isNetworkAvailable()) {
                    if (rewardedAd != null) {
                        rewardedAd!!.show(this, rewardListener)
                    } else {
                        loadRewardAd()
                        helper.showToast(getString(R.string.no_video_available))
                    }
                } else {
                    helper.showToast(getString(R.string.no_internet))
                }
            }
            dialog.show()
        }
        } catch (e: Exception) {}
        }
    }


    // Reward is granted; the folder picker opens on the next resume
    private val rewardListener = object : OnUserEarnedRewardListener {
        override fun onUserEarnedReward(rewardItem: RewardItem) {
            pendingFolderCheck = true
        }
    }

    /**
     * Keeps the pager in step with a tapped tab; TabLayoutMediator already links the two, so this
     * assignment is redundant but harmless.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        pager!!.currentItem = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}

}
