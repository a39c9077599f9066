/*
 * Renders a home-screen widget that shows this month's income, the income budget and a progress
 * bar, all read from the home_widget plugin's saved preferences. provideGlance reads the current
 * state and hands it to content. content builds the layout and fills it through summaryColumn and
 * ProgressBar. Tapping anywhere on the widget opens MainActivity.
 */
package app.widget

import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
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
import androidx.glance.appwidget.components.CircleIconButton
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
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.xinran.finch.MainActivity
import com.xinran.finch.R

class HomeWidget2 : GlanceAppWidget() {

    /**
     * This must be the home_widget definition, because provideGlance reads the state back as
     * HomeWidgetGlanceState and a different definition would not match that type.
     */
    override val stateDefinition: GlanceStateDefinition<*> = HomeWidgetGlanceStateDefinition();
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Renders the widget from the saved home_widget preferences
        provideContent {
            GlanceTheme {
                // The state is read inside provideContent, so the widget redraws when the stored
                // preferences change.
                val currentState = currentState<HomeWidgetGlanceState>();
                content(context, currentState);
            }
        }
    }


    @Composable
    fun content(context: Context, currentState: HomeWidgetGlanceState) {
        val monthIncomeLabel = context.getString(R.string.monthIncomeLabel);
        val incomeBudgetLabel = context.getString(R.string.incomeBudgetLabel);
        val prefs = currentState.preferences;
        // Values are stored as strings and shown as they are, with no number formatting; a missing
        // key shows "0".
        val monthIncome = prefs.getString("monthIncome", "0");
        val incomeBudget = prefs.getString("incomeBudget", "0");
        // A missing or non-numeric value falls back to 0f, so the bar shows empty instead of
        // failing; "0.45" becomes 0.45f, which draws about 45% full on the 0 to 1 scale.
        val incomeBudgetProgress = prefs.getString("incomeBudgetProgress", "0")?.toFloatOrNull() ?: 0f;

        // These are ARGB values with alpha 0xE6 (about 90% opaque): near-white by day and dark
        // grey at night.
        val backgroundColors = ColorProvider(day = Color(0xE6FFFFFF), night = Color(0xE6333333));
        val applyBg = GlanceModifier.fillMaxSize().padding(12.dp).background(backgroundColors);

        // The data is cleared and this action string is set so the launched activity can recognise
        // that it was opened from the widget.
        val intent = Intent(context, MainActivity::class.java).apply {
            data = null
            action = "es.antonborri.home_widget.action.LAUNCH"
        }

        // The click is attached to the outer padded box, so the whole widget surface is one tap
        // target.
        val clickSurface = applyBg.clickable(actionStartActivity(intent))

        Box(modifier = clickSurface) {
            Column(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.Vertical.CenterVertically
            ) {
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    // Both halves use defaultWeight, so they split the row evenly; the left half
                    // aligns to the start and the right half to the end.
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.Start
                    ) {
                        summaryColumn(monthIncomeLabel, monthIncome);
                    }
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.End
                    ) {
                        summaryColumn(incomeBudgetLabel, incomeBudget);
                    }
                }

                Spacer(GlanceModifier.height(8.dp))
                ProgressBar(incomeBudgetProgress);
            }
        }
    }

    /**
     * It emits its two texts into the caller's Column; a null value is shown as the text "null"
     * through toString.
     */
    @Composable
    private fun summaryColumn(
        title: String,
        value: String?
    ) {
        Text(text = title, style = TextStyle(color = GlanceTheme.colors.secondary, fontSize = 12.sp));
        Spacer(GlanceModifier.height(8.dp));

        Text(
            text = value.toString(),
            style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp)
        )
    }

    @Composable
    private fun ProgressBar(value: Float) {
        LinearProgressIndicator(
            progress = value,
            modifier = GlanceModifier.fillMaxWidth(),
            color = GlanceTheme.colors.primary,
            backgroundColor = GlanceTheme.colors.surfaceVariant
        )

    }
}
