package com.galretra.vpn.free.proxy

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import java.io.File
import listserver.ListServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Each test launches SplashActivity from the manifest with the list server stand-in answering from a list file.
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName, MODE_PRIVATE)
    private val port = Uri.parse(app.getString(R.string.requestUrl)).port
    private val list = File("target/list")
    private val servers = "ss://aes-128-gcm:one@a.example.net:8001#One\nss://rc4-md5:two@b.example.net:8002#Two"
    private lateinit var server: ListServer

    @Before
    fun setUp() {
        PrivateDatabase.profileDao.deleteAll()
        list.writeText("TYPE1TYPEsg,usTYPE$servers\n")
        server = ListServer(port, app.packageName, list)
    }

    @After
    fun tearDown() = server.stop()

    private fun links() = PrivateDatabase.profileDao.listAll()
        .map { "ss://${it.method}:${it.password}@${it.host}:${it.remotePort}#${it.name}" }

    // Idles the main looper until the reply has been handled and the splash reached the state asked.
    private fun launch(until: SplashActivity.() -> Boolean = { button!!.visibility == View.VISIBLE }): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (i in 1..250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (splash.until()) break
            Thread.sleep(20)
        }
        assertTrue(splash.until())
        return splash
    }

    @Test
    fun serverListIsSavedAndImported() {
        PrivateDatabase.profileDao.create(Profile())
        val splash = launch()
        assertEquals(app.packageName, server.form[app.getString(R.string.app_name)])
        assertEquals("sg,us", prefs.getString("SG_country", null))
        assertEquals(1, prefs.getInt("SG_First", 0))
        assertEquals(servers.lines(), links())
        assertEquals("Start VPN", splash.button!!.text)
    }

    @Test
    fun newerVersionPromptsUpdate() {
        list.writeText("TYPE2TYPEsgTYPE$servers")
        val splash = launch { ShadowDialog.getLatestDialog() != null }
        assertEquals(View.INVISIBLE, splash.button!!.visibility)
        val update = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        update.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        val store = "https://play.google.com/store/apps/details?id=${app.packageName}"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        shadowOf(app).checkActivities(true)
        update.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(store, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun bundledListOnFirstRunOnly() {
        tearDown()
        server = ListServer(port, "other.package", list)
        launch()
        assertEquals(1, prefs.getInt("SG_First", 0))
        assertEquals(listOf("Singapore", "Virginia"), PrivateDatabase.profileDao.listAll().map { it.name })
        PrivateDatabase.profileDao.deleteAll()
        list.writeText("TYPEx")
        tearDown()
        server = ListServer(port, app.packageName, list)
        launch()
        tearDown()
        launch()
        assertEquals(listOf<String>(), links())
    }

    @Test
    fun adDismissalOpensMain() {
        val splash = launch()
        splash.button!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun noAdOpensMainAtOnce() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launch { isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainScreenOpens() {
        app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Lifecycle.State.RESUMED, main.lifecycle.currentState)
    }
}
