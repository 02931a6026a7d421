/*
 * Shows a splash screen that fetches a server list by POST, falls back to a bundled raw resource,
 * and then makes the user go through an interstitial ad before MainActivity opens. onCreate sends
 * the request. A matching reply goes to resumeActivity, and anything else goes to localUrl. Both
 * end in loadAd unless resumeActivity shows the update dialog. The reply and the raw file share
 * one format: sections separated by the literal text TYPE, where section 1 is a version number and
 * sections 2 and 3 fill ulkeler and sunucular.
 */
package com.galretra.vpn.free.proxy

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.utils.DirectBoot
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import sppedvpn.VpnEncrypt

class SplashActivity : AppCompatActivity() {
    /**
     * Set when an ad loads, and cleared when the ad is dismissed, fails to show or fails to load.
     * The start button's listener reads it with !!, and that listener is attached only after it is
     * set.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Cleared only when the ad fails to load. Every ad callback opens MainActivity only while this
     * is true.
     */
    var isSplash = true
    var button: Button? = null
    var ulkeler: String? = null
    var sunucular: String? = null
    /**
     * Parsed from section 1 of the TYPE-split text. When it is above 1, resumeActivity shows the
     * update dialog instead of loading an ad.
     */
    var latestAppVersion = 0

    /**
     * Loads one interstitial. On failure it goes straight to MainActivity. On success it reveals
     * the start button, whose click shows the ad and leaves opening MainActivity to
     * ShowInterstitialCallback.
     */
    fun loadAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            getString(R.string.admob_interstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    if (isSplash) {
                        mInterstitialAd = null
                        isSplash = false
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    if (isSplash) {
                        button!!.text = "Start VPN"
                        button!!.visibility = View.VISIBLE
                        button!!.setOnClickListener {
                            mInterstitialAd!!.setFullScreenContentCallback(
                                ShowInterstitialCallback(this@SplashActivity)
                            )
                            mInterstitialAd!!.show(this@SplashActivity)
                        }
                    }
                }
            })
    }

    /**
     * Dismissal and show failure both clear the ad and move on to MainActivity, so the user leaves
     * the splash either way.
     */
    private class ShowInterstitialCallback(private val activity: SplashActivity) :
        FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            activity.mInterstitialAd = null
            if (activity.isSplash) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // Called when ad fails to show.
            activity.mInterstitialAd = null
            if (activity.isSplash) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
        }

        override fun onAdShowedFullScreenContent() {
        }
    }

    /**
     * Fallback path that reads the bundled list only while SG_First is 0, and stores SG_First
     * before parsing. On later runs, or once resumeActivity has stored SG_First, it goes straight
     * to loadAd.
     */
    fun localUrl() {
        val prefs = getSharedPreferences(applicationContext.packageName, MODE_PRIVATE)
        if (prefs.getInt("SG_First", 0) == 0) {
            val editor = prefs.edit()
            editor.putInt("SG_First", 1)
            editor.apply()
            val stringBuilder = StringBuilder()
            val inputStream = resources.openRawResource(R.raw.list)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = ""
            // Reads line by line and appends a newline after each line.
            while (true) {
                try {
                    line = bufferedReader.readLine()
                    if (line == null) break
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                stringBuilder.append(line).append("\n")
            }
            inputStream.close()
            // listArr[0] holds whatever precedes the first TYPE and is ignored. Section 1 goes
            // through toInt untrimmed, so it must hold only digits, while sections 2 and 3 are
            // trimmed.
            val listArr: List<String> = stringBuilder.toString().split("TYPE")
            latestAppVersion = listArr[1].toInt()
            ulkeler = listArr[2].trim()
            sunucular = listArr[3].trim()
            // Hands the server text to VpnEncrypt.aesData, as resumeActivity does for the server
            // reply.
            VpnEncrypt.aesData(sunucular!!)
        }
        loadAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.activity_splash)
        // The layout must be set before this lookup, because loadAd and resumeActivity dereference
        // button with !!.
        button = findViewById(R.id.buttonstart)
        MobileAds.initialize(this) { initializationStatus -> }
        val url: String = getString(R.string.requestUrl)
        val requestQueue = Volley.newRequestQueue(this)
        // Volley delivers the response and error handlers on the main thread. Every outcome,
        // including errors and parse failures, ends in either resumeActivity or localUrl.
        requestQueue.add(object : StringRequest(
            Request.Method.POST, url,
            Response.Listener<String> { str ->
                try {
                    // Only a reply containing this package name is parsed as server data; any
                    // other reply, or one that fails to parse, falls back to the bundled list.
                    if (str.contains(this@SplashActivity.packageName)) {
                        // Example: the reply "pkgTYPE1TYPE US TYPE list" splits into four parts,
                        // giving latestAppVersion 1, ulkeler "US" and sunucular "list". A missing
                        // section throws, and the catch below sends control to localUrl.
                        val listArr: List<String> = str.split("TYPE")
                        latestAppVersion = listArr[1].toInt()
                        ulkeler = listArr[2].trim()
                        sunucular = listArr[3].trim()
                        resumeActivity()
                    } else {
                        localUrl()
                    }
                } catch (e: Exception) {
                    localUrl()
                }
            },
            Response.ErrorListener { volleyError ->
                localUrl()
            }) {
            // The POST body holds one field, keyed by the app_name string, whose value is the
            // package name.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params[getString(R.string.app_name)] = packageName
                return params
            }
        })

    }

    /**
     * Applies server data: stores the country text and SG_First, so localUrl later skips the
     * bundled list. It then clears saved profiles and DirectBoot state and passes the server text
     * to VpnEncrypt.aesData.
     */
    fun resumeActivity() {
        val prefs = getSharedPreferences(
            applicationContext.packageName,
            MODE_PRIVATE
        )
        val editor = prefs.edit()
        editor.putString("SG_country", ulkeler)
        editor.putInt("SG_First", 1)
        editor.apply()
        PrivateDatabase.profileDao.deleteAll()
        DirectBoot.clean()
        VpnEncrypt.aesData(sunucular!!)
        // A version above 1 hides the start button and shows only the update dialog, so no ad is
        // loaded and MainActivity is not opened from here. For example, 2 shows the dialog, while
        // 1 or 0 loads the ad.
        if (latestAppVersion > 1) {
            button!!.visibility = View.INVISIBLE
            try {
                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle("New version available")
                builder.setMessage("A new version of the application is available please click below to update the latest version.")
                builder.setPositiveButton(
                    "Update Now!",
                    DialogInterface.OnClickListener { dialog, which ->
                        val packageName = this@SplashActivity.packageName
                        // Tries the market: URI first and falls back to the web store page when no
                        // app handles it.
                        try {
                            val dat = Intent(Intent.ACTION_VIEW)
                            dat.data = Uri.parse("market://details?id=$packageName")
                            startActivity(dat)
                        } catch (e: android.content.ActivityNotFoundException) {
                            val dat = Intent(Intent.ACTION_VIEW)
                            dat.data =
                                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                            startActivity(dat)
                        }
                    })
                val alertDialog = builder.create()
                alertDialog.show()
            } catch (e: Exception) {
            }
        } else {
            loadAd()
        }
    }
}
