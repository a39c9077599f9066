package app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays the launcher's part for the widgets under Robolectric: saves values where the app's side
 * saves them, places a widget through its own receiver and reads what the widget shows.
 */
class WidgetHost {
    val context: Context = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(AppWidgetManager.getInstance(context))

    init {
        // Glance draws each widget in a WorkManager job. On a device the manifest's startup
        // provider starts WorkManager; Robolectric starts no providers, and WorkManager's
        // singleton would outlive each test's application, so the test helper starts it here.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // Every update then builds a new view, so update can tell a redraw by identity alone.
        manager.setAlwaysRecreateViewsDuringUpdate(true)
    }

    /** Saves [values] into the home_widget preferences, as the app does. */
    fun save(values: Map<String, String>) {
        // commit is used rather than apply, so the write is done before the widget is placed.
        context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit()
            .apply { values.forEach { (key, value) -> putString(key, value) } }
            .commit()
    }

    /** Places a new widget of [receiver] and returns its id once it has been drawn. */
    fun place(receiver: Class<out GlanceAppWidgetReceiver>): Int {
        // Glance caches each widget's state by id for the whole process: a new id every time.
        val id = ++lastId
        // Binding the id to the receiver's provider lets Glance's AppWidgetManager lookups find
        // this widget.
        manager.addBoundWidget(id, AppWidgetProviderInfo().apply {
            provider = ComponentName(context, receiver)
        })
        update(receiver, id)
        return id
    }

    /** Sends APPWIDGET_UPDATE for [id] to [receiver] and waits until the widget is drawn again. */
    fun update(receiver: Class<out GlanceAppWidgetReceiver>, id: Int) {
        // This is taken before the broadcast, and the loop below waits for a different view
        // object.
        val before = manager.getViewFor(id)
        // The data keeps the other receivers, which Robolectric matches by action alone, out.
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("widget:$id"))
                .setComponent(ComponentName(context, receiver))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        )
        // After 30 seconds without a redraw, check throws IllegalStateException naming the
        // receiver.
        val deadline = System.currentTimeMillis() + 30_000
        while (manager.getViewFor(id) === before) {
            check(System.currentTimeMillis() < deadline) { "${receiver.simpleName} drew nothing" }
            // Glance's frame clock waits on the main looper's clock, which Robolectric moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep gives work on other threads time to run between idles.
            Thread.sleep(20)
        }
    }

    private fun view(id: Int): View = manager.getViewFor(id)

    /** Glance's error layout stands in for a widget that failed to render. */
    fun failed(id: Int): Boolean =
        view(id).findViewById<View>(androidx.glance.appwidget.R.id.error_text_view) != null

    /** The visible texts, in order. */
    fun texts(id: Int): List<String> =
        views(view(id)).filterIsInstance<TextView>().map { it.text.toString() }

    /** The value of each progress bar, from 0 to 1. */
    fun progress(id: Int): List<Float> =
        views(view(id)).filterIsInstance<ProgressBar>().map { it.progress.toFloat() / it.max }

    /** Taps each clickable view, outermost first, and returns the activity intent each starts. */
    fun taps(id: Int): List<Intent?> =
        views(view(id)).filter { it.hasOnClickListeners() }.map {
            it.performClick()
            // nextStartedActivity takes the started intent off the queue, and it is null when the
            // click started nothing.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }

    /**
     * The walk is depth-first, parent before children. A view that is not VISIBLE hides its whole
     * subtree.
     */
    private fun views(view: View): List<View> =
        if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group ->
            (0 until group.childCount).flatMap { views(group.getChildAt(it)) }
        } ?: emptyList())

    companion object {
        // The counter is shared by all hosts in the process, so no id repeats across tests.
        private var lastId = 0

        // The example prints the widgets in this order.
        val receivers = listOf(
            HomeWidgetReceiver::class.java,
            HomeWidget2Receiver::class.java,
            HomeWidgetGlanceReceiver::class.java,
            ExpenseGlanceWidgetReceiver::class.java,
            HomeWidgetGlance2Receiver::class.java,
            GlanceWidgetReceiver::class.java,
        )
    }
}
