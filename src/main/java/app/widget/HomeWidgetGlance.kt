/*
 * Renders a home-screen widget that shows this month's expense, the expense budget and a bar for
 * how much of the budget is used. It reads all three values as strings from the home_widget
 * plugin's preferences. HomeWidgetGlance installs that plugin's state definition so Glance loads
 * those preferences. provideGlance then wraps myContent in the Glance theme and passes it the
 * loaded state. myContent builds a themed background and a launch intent, and lays out two
 * label/value columns above a progress bar; tapping anywhere starts MainActivity.
 */
package app.widget

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.LinearProgressIndicator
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
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.xinran.finch.MainActivity
import com.xinran.finch.R
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition

class HomeWidgetGlance : GlanceAppWidget() {
    /**
     * Glance loads state through this definition, and the state must be a HomeWidgetGlanceState
     * because provideGlance passes currentState() to myContent, which takes that type.
     */
    override val stateDefinition: GlanceStateDefinition<*> = HomeWidgetGlanceStateDefinition()

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme {
                // currentState() takes its type from myContent's parameter, so it reads the state
                // loaded by stateDefinition.
                myContent(context, currentState())
            }
        }
    }

    @Composable
    fun myContent(context: Context, currentState: HomeWidgetGlanceState) {
        val monthExpenseLabel = context.getString(R.string.month_expense)
        val expenseBudgetLabel = context.getString(R.string.expense_budget)
        val prefs = currentState.preferences

        // The three keys must match the names the app side writes through home_widget; a missing
        // key shows "0".
        val monthExpense = prefs.getString("monthExpense", "0")
        val expenseBudget = prefs.getString("expenseBudget", "0")
        val expenseBudgetProgress = prefs.getString("expenseBudgetProgress", "0")
        // A parsable string such as "0.75" becomes 0.75f, while an unparsable one such as "abc"
        // falls back to 0f; the bar reads 1.0 as full, so the writer should store a fraction such
        // as "0.4" rather than "40".
        val prog = expenseBudgetProgress?.toFloatOrNull() ?: 0f

        // The widget picks the day or night color from the system dark theme; alpha 0xE6 (230 of
        // 255) leaves the background about 90% opaque.
        val backgroundColors = ColorProvider(
            day = Color(0xE6FFFFFF),
            night = Color(0xE6333333)
        )

        // Tapping the widget opens the app through home_widget's launch action
        val intent = Intent(context, MainActivity::class.java)
        // With the data cleared, the launch carries no URI, so the app sees a plain launch tagged
        // only by the action below.
        intent.data = null
        intent.action = "es.antonborri.home_widget.action.LAUNCH"

        Box(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(12.dp)
                .background(backgroundColors)
                .clickable(actionStartActivity(intent))
        ) {
            Column(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.Vertical.CenterVertically
            ) {
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    // defaultWeight in both columns splits the row's width evenly, so the expense
                    // sits on the left and the budget is right-aligned on the right.
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.Start
                    ) {

                        Text(
                            text = monthExpenseLabel,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        )
                        Spacer(GlanceModifier.size(8.dp))
                        Text(
                            text = monthExpense.toString(),
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 14.sp
                            )
                        )
                    }
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.End
                    ) {

                        Text(
                            text = expenseBudgetLabel,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        )
                        Spacer(GlanceModifier.size(8.dp))
                        Text(
                            text = expenseBudget.toString(),
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 14.sp
                            )
                        )
                    }
                }
                Spacer(GlanceModifier.size(8.dp))
                // The bar fills the full width under both columns, using the secondary color for
                // the used part and surfaceVariant for the rest.
                LinearProgressIndicator(
                    progress = prog,
                    modifier = GlanceModifier.fillMaxWidth(),
                    color = GlanceTheme.colors.secondary,
                    backgroundColor = GlanceTheme.colors.surfaceVariant
                )
            }
        }
    }
}
