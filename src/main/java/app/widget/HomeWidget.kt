/*
 * Renders a home-screen app widget with Jetpack Glance that shows a title, this month's income and
 * expense, and today's expense. Glance loads the widget's state through the home_widget library's
 * state definition, provideGlance passes that state to drawContent, and drawContent reads the
 * three figures as strings from the state's SharedPreferences. The figures are shown exactly as
 * stored, with "0" when a key is absent. Tapping anywhere on the widget starts MainActivity with a
 * fixed launch action.
 */
package app.widget

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.color.ColorProvider
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.xinran.finch.MainActivity
import com.xinran.finch.R
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

class HomeWidget : GlanceAppWidget() {

    /**
     * Fixes the type of state that currentState() returns in provideGlance; drawContent depends on
     * it being a HomeWidgetGlanceState so it can read the preferences from it.
     */
    override val stateDefinition: GlanceStateDefinition<*> = HomeWidgetGlanceStateDefinition()


    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Glance draws the content inside provideContent and draws it again when the widget's
        // state changes, so the figures are refreshed without extra work here.
        provideContent {
            GlanceTheme {
                drawContent(context, currentState())
            }
        }
    }

    @Composable
    private fun drawContent(context: Context, data: HomeWidgetGlanceState) {
        val title = context.getString(R.string.widget_title)
        val incomeLabel = context.getString(R.string.income_label)
        val expenseLabel = context.getString(R.string.expense_label)
        val todayLabel = context.getString(R.string.today_label)
        // Every value below comes from this preferences object, keyed by name; a key that is
        // written under a different name shows the default instead.
        val  prefs: SharedPreferences = data.preferences
        // Figures are kept as preformatted strings, not numbers, so any currency sign or separator
        // must already be in the stored value; a missing key shows "0".
        val monthIncome = prefs.getString("monthIncome","0")
        val monthExpense = prefs.getString("monthExpense","0")
        val todayExpense = prefs.getString("todayExpense","0")
        // Translucent light background by day, translucent dark background by night
        val colors = ColorProvider(day = Color(0xE6FFFFFF), night = Color(0xE6333333))
        // The background is drawn behind all of the widget's content, and the clickable modifier
        // below is added to this same chain so the whole area responds to taps.
        val outSide = GlanceModifier
            .fillMaxSize()
            .padding(12.dp)
            .background(colorProvider = colors)
        // The intent has no data URI and always uses the same action string, so the activity sees
        // an identical intent on every tap.
        val intent = Intent(context, MainActivity::class.java).apply {
            setData(null)
            setAction("es.antonborri.home_widget.action.LAUNCH")
        }
        Box(
            modifier =
                outSide
                    .clickable(onClick = actionStartActivity(intent))
        ) {
            Column(
                modifier = GlanceModifier.fillMaxSize(),
                verticalAlignment = Alignment.Vertical.Top
            ) {
                Text(
                    text = title,
                    modifier = GlanceModifier.padding(bottom = 12.dp),
                    style = TextStyle(
                        color = GlanceTheme.colors.onSurface,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
                // Holds three columns of equal weight aligned start, center and end. This places
                // income at the left edge, month expense in the middle and today's expense at the
                // right edge.
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ){
                    // defaultWeight gives each of the three columns an equal share of the row's
                    // width.
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.Start
                    ) {
                        Text(
                            text = incomeLabel,
                            style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp)
                        )
                        Spacer(modifier = GlanceModifier.height(4.dp))
                        // monthIncome is a nullable String, so toString() prints the stored text
                        // unchanged.
                        Text(
                            text = monthIncome.toString(),
                            style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp)
                        )
                    }
                    // The centered column keeps the month-expense figure in the middle, between
                    // the two outer columns.
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.CenterHorizontally
                    ) {
                        Text(
                            text = expenseLabel,
                            style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp)
                        )
                        Spacer(modifier = GlanceModifier.height(4.dp))
                        Text(
                            text = monthExpense.toString(),
                            style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp)
                        )
                    }
                    // The end-aligned column keeps today's expense against the right edge of the
                    // widget.
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.End
                    ) {
                        Text(
                            text = todayLabel,
                            style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp)
                        )
                        Spacer(modifier = GlanceModifier.height(4.dp))
                        Text(
                            text = todayExpense.toString(),
                            style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp)
                        )
                    }
                }
            }
        }
    }
}
