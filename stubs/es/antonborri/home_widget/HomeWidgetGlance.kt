// Stand-in for the part of the home_widget Flutter plugin that the widgets call (no registry serves
// the plugin): the app's side saves the widget values into the SharedPreferences file
// "HomeWidgetPreferences", and the widgets read them from there.
package es.antonborri.home_widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.glance.action.Action
import androidx.glance.state.GlanceStateDefinition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.io.File

private const val PREFERENCES = "HomeWidgetPreferences"

class HomeWidgetGlanceState(val preferences: SharedPreferences)

class HomeWidgetGlanceStateDefinition : GlanceStateDefinition<HomeWidgetGlanceState> {
    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<HomeWidgetGlanceState> {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return object : DataStore<HomeWidgetGlanceState> {
            // A fresh state each time Glance reads, so an update after a new save shows it.
            override val data: Flow<HomeWidgetGlanceState> = flow { emit(HomeWidgetGlanceState(preferences)) }

            override suspend fun updateData(
                transform: suspend (t: HomeWidgetGlanceState) -> HomeWidgetGlanceState
            ): HomeWidgetGlanceState = transform(HomeWidgetGlanceState(preferences))
        }
    }

    override fun getLocation(context: Context, fileKey: String): File =
        File(context.applicationInfo.dataDir, "shared_prefs/$PREFERENCES.xml")
}

/** Starts the activity [T] with home_widget's launch action and [uri] as its data. */
inline fun <reified T : Activity> actionStartActivity(context: Context, uri: Uri? = null): Action =
    androidx.glance.appwidget.action.actionStartActivity(
        Intent(context, T::class.java).apply {
            data = uri
            action = "es.antonborri.home_widget.action.LAUNCH"
        }
    )
