/*
 * Checks the push SDK under Robolectric in three parts. The first is the connector factory. The
 * second is a WebSocket whose messages become notifications, served by MockWebServer. The third is
 * the initPush channel call, which starts SocketService with a foreground notification. Init
 * results come back through callback, which keeps only the exception, in failure.
 */
package com.pelnerix.push

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper

import com.pelnerix.push.callback.ActionCallBack
import com.pelnerix.push.connectors.ConnectorFactory
import com.pelnerix.push.connectors.ConnectorModeEnum
import com.pelnerix.push.connectors.WeakConnector
import com.pelnerix.push.model.PreRegisterDto
import com.pelnerix.push.service.SocketService

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import ir.norsalor.omnichannel.MainActivity
import ir.norsalor.omnichannel.R

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class PushSdkTest {
    /**
     * The activity is built for each test, since JUnit 4 makes a new instance for every test
     * method.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private var failure: Exception? = null
    private val callback = object : ActionCallBack<String>() {
        override fun result(result: String?, e: Exception?) { failure = e }
    }

    /**
     * This polls without running the main looper and idles it only once at the end. It never fails
     * on timeout, so the assertions that follow catch a missed deadline.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A missing text extra gives the string "null" instead of an exception.
     */
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun factoryMakesEachModesConnectorAndInitAnswersAnyOtherModeAsFailure() {
        assertTrue(ConnectorFactory.create(activity, ConnectorModeEnum.WEAK) is WeakConnector)
        ConnectorFactory.create(activity, ConnectorModeEnum.FOREGROUND).start()
        assertEquals(SocketService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        // A Config with no connection mode set makes init report an IllegalArgumentException
        // through the callback once the main looper runs.
        PushApi.get(true).init(activity, Config(), callback)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failure is IllegalArgumentException)
    }

    @Test
    fun socketShowsEachMessageAsANotificationAndDropsARepeat() {
        val server = MockWebServer()
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            // The server sends "a" twice and then "b" as soon as the socket opens.
            override fun onOpen(webSocket: WebSocket, response: Response) = listOf("a", "a", "b").forEach { webSocket.send(it) }
        }))
        // Port 0 lets the system pick any free port on loopback.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The address has no scheme; setSocketProtocol chooses plain ws.
        val config = Config().setSocketAddress("${server.hostName}:${server.port}/push").setSocketProtocol(Config.SocketProtocolEnum.WS)
            .setNotifTitle("Push").setNotifSmallIcon(R.mipmap.faraz).setMainAppActivity(MainActivity::class.java)
            .setConnectionMode(ConnectorModeEnum.WEAK).setDebugMode(true).setFilterRepeatedNotification(true)
        PushApi.get(true).init(activity, config, callback)
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // With repeated notifications filtered, the second "a" is dropped, which leaves two.
        waitFor { notifications.size() == 2 }
        // The texts are sorted so the comparison does not depend on posting order.
        assertEquals(listOf("a", "b"), notifications.allNotifications.map { it.text() }.sorted())
        assertEquals("Push socket connected", ShadowToast.getTextOfLatestToast())
        server.shutdown()
    }

    @Test
    fun initPushStartsTheSocketServiceWithItsNotificationAndSchedulesAReconnect() {
        // This is cleared first, so the later non-null check shows that initPush set it.
        SdkPermissionHandler.permissionCallback = null
        var answer = "unanswered"
        activity.flutterEngine.dartExecutor.callFromDart("omnichannel", MethodCall("initPush", mapOf("mobile" to "09120000000", "nationalCode" to "1")), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
            override fun notImplemented() { answer = "notImplemented" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        // No answer has arrived yet, while the permission callback it set is still pending.
        assertEquals("unanswered", answer)
        assertNotNull(SdkPermissionHandler.permissionCallback)
        val preRegister = PushApi.get(false).preRegisterDto
        // The declared fields are read by reflection, with access checks turned off.
        assertEquals(listOf("09120000000", "1"), listOf("mobileNo", "nationalId").map { name ->
            PreRegisterDto::class.java.getDeclaredField(name).apply { isAccessible = true }.get(preRegister)
        })
        val started = shadowOf(activity.application).nextStartedService
        // Robolectric does not run started services by itself, so the test builds one from the
        // started intent and delivers a start command.
        val service = Robolectric.buildService(SocketService::class.java, started).create().startCommand(0, 1).get()
        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals("برای باز کردن برنامه کلیک کنید", foreground.text())
        // The notification's content intent opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(foreground.contentIntent).savedIntent.component!!.className)
        // push.example can't be reached: the failure schedules the reconnect
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        waitFor { alarms.peekNextScheduledAlarm() != null }
        // The scheduled alarm's PendingIntent targets SocketService again.
        assertEquals(SocketService::class.java.name, shadowOf(alarms.peekNextScheduledAlarm()!!.operation).savedIntent.component!!.className)
    }
}
