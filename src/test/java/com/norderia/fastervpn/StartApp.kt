package com.norderia.fastervpn

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.screens.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android would, with Robolectric as its host: the real App from the manifest,
 * the launcher SplashActivity, its hand-over to MainActivity and the auto-connect through the
 * stand-in proxy-config server. Each screen goes to target/screens/ as a PNG, and its texts to the
 * console. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowVpnBuilder::class])
class StartApp {

    @Test
    fun start() {
        startProxyServer()
        val service = createVpnService()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleFor(500)
        screen(splash, "1-splash")

        idleFor(3000)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        screen(main, "2-main")

        idleFor(2000)
        val start = nextVpnStart() ?: run { idleUntil { shadowOf(app).peekNextStartedService() != null }; nextVpnStart()!! }
        service.withIntent(start).startCommand(0, 1)
        idleUntil { main.status == 6 }
        idleFor(3000)
        screen(main, "3-connected")
    }

    private fun screen(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name (${file.path}): " + texts(root).joinToString(" | "))
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
