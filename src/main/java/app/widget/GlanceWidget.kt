/*
 * Draws a home-screen widget that shows today's expense, the month's expense and budget progress,
 * read from the home_widget plugin's shared preferences. provideGlance opens a Glance composition
 * and reads the current HomeWidgetGlanceState. MyContent turns that state into three label/value
 * rows and a round button. Tapping the widget background or the button starts MainActivity with
 * the same launch action. The two intents differ only in their data URI.
 */
package app.widget

import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.ImageProvider
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.components.CircleIconButton
import androidx.glance.appwidget.components.Scaffold
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import com.xinran.finch.MainActivity
import com.xinran.finch.R

/**
 * The widget never stores values of its own. Every figure comes from the preferences that the
 * state definition exposes on each composition.
 */
class GlanceWidget : GlanceAppWidget() {
    /**
     * currentState<HomeWidgetGlanceState>() in provideGlance depends on this definition to give
     * that state type.
     */
    override val stateDefinition: GlanceStateDefinition<*> = HomeWidgetGlanceStateDefinition()

    /**
     * Builds the whole layout from one state snapshot. Labels come from string resources, so they
     * follow the device locale. Values come from preferences and are shown without locale
     * formatting.
     */
    @Composable
    private fun MyContent(
        context: Context,
        state: HomeWidgetGlanceState
    ) {
        val todayExpenseLabel = context.getString(R.string.today_expense_label)
        val monthExpenseLabel = context.getString(R.string.month_expense_label)
        val budgetProgressLabel = context.getString(R.string.budget_progress_label)

        // Every value below is read from this one preferences object, which belongs to the state
        // snapshot.
        val prefs: SharedPreferences = state.preferences

        // The stored strings are shown exactly as saved, with no formatting. A key that has never
        // been written shows "0".
        val todayExpense = prefs.getString("todayExpense", "0").toString()
        val monthExpense = prefs.getString("monthExpense", "0").toString()
        // Stores budget progress as a fraction in string form and shows it as a whole percent.
        // Multiplying by 100 and then calling toInt truncates rather than rounds. For example,
        // "0.456" becomes 45.6, then 45, then "45%". Values above one pass through unchanged, so
        // "1.2" gives "120%".
        val budgetProgress = prefs.getString("expenseBudgetProgress", "0")
            ?.let {
                val percent = (it.toFloat() * 100).toInt()
                "$percent%"
            }
            ?: "0%"

        // Tapping anywhere on the widget opens the app without extra data
        val launchIntent = Intent(context, MainActivity::class.java)
        // No data URI is set here. That is the only difference from the bookkeeping button's
        // intent, which carries a URI.
        launchIntent.data = null
        launchIntent.action = "es.antonborri.home_widget.action.LAUNCH"

        // Both background colours are ARGB with the same alpha of 0xE6, so the widget is slightly
        // translucent. It is near-white in day mode and dark grey in night mode.
        Scaffold(
            modifier = GlanceModifier.fillMaxSize().clickable(actionStartActivity(launchIntent)),
            titleBar = {},
            backgroundColor = androidx.glance.color.ColorProvider(
                day = Color(0xE6FFFFFF),
                night = Color(0xE6333333)
            )
        ) {
            Box(modifier = GlanceModifier.fillMaxSize()) {
                Column(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    // In each row, both Texts use defaultWeight and so split the width equally.
                    // The label sits at the left and the value is right-aligned in its half. The
                    // next two rows repeat this pattern for the month figure and the progress
                    // figure.
                    Row(modifier = GlanceModifier.fillMaxWidth().padding(bottom = 8.dp)) {
                        Text(
                            modifier = GlanceModifier.defaultWeight(),
                            text = todayExpenseLabel,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 13.sp
                            ),
                        )
                        Text(
                            modifier = GlanceModifier.defaultWeight(),
                            text = todayExpense,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Right
                            ),
                        )
                    }
                    Row(modifier = GlanceModifier.fillMaxWidth().padding(bottom = 8.dp)) {
                        Text(
                            modifier = GlanceModifier.defaultWeight(),
                            text = monthExpenseLabel,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 13.sp
                            ),
                        )
                        Text(
                            modifier = GlanceModifier.defaultWeight(),
                            text = monthExpense,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Right
                            ),
                        )
                    }
                    Row(modifier = GlanceModifier.fillMaxWidth().padding(bottom = 8.dp)) {
                        Text(
                            modifier = GlanceModifier.defaultWeight(),
                            text = budgetProgressLabel,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 13.sp
                            ),
                        )
                        Text(
                            modifier = GlanceModifier.defaultWeight(),
                            text = budgetProgress,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Right
                            ),
                        )
                    }
                    // Adds a small gap between the last data row and the button row.
                    Spacer(modifier = GlanceModifier.padding(4.dp))
                    Row(
                        modifier = GlanceModifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Horizontal.CenterHorizontally
                    ) {
                        // The URI query asks for the expense action. The app has to read
                        // intent.data to tell this tap apart from a tap on the background, because
                        // both intents use the same action.
                        val intent = Intent(context, MainActivity::class.java)
                        intent.data = Uri.parse("finch://appwidget?action=expense")
                        intent.action = "es.antonborri.home_widget.action.LAUNCH"
                        // The arguments are, in order: the icon, its content description and the
                        // click action. The button colour follows the theme's primary colour.
                        CircleIconButton(
                            ImageProvider(R.drawable.ic_bookkeeping),
                            "Bookkeeping",
                            actionStartActivity(intent),
                            backgroundColor = GlanceTheme.colors.primary
                        )
                    }
                }
            }
        }
    }

    /**
     * provideContent keeps the composition alive. currentState is read inside it, so a change to
     * the preferences state recomposes MyContent with new values. The context passed in here is
     * the one used for strings and intents.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme {
                val state = currentState<HomeWidgetGlanceState>()
                MyContent(context, state)
            }
        }
    }
}
