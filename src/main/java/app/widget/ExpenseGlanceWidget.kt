/*
 * Renders a home-screen widget that shows today's and this month's expense totals, read from the
 * key-value state the home_widget plugin shares with the app. provideGlance wraps the content in
 * GlanceTheme, reads the current HomeWidgetGlanceState and passes it with the context to
 * renderContent, which builds the layout. A tap anywhere on the widget opens MainActivity plainly,
 * while the round button opens it with a deep-link URI carrying an expense action. Labels come
 * from string resources, so they follow the device locale.
 */
package app.widget

import android.content.Context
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
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.xinran.finch.MainActivity
import com.xinran.finch.R
import es.antonborri.home_widget.HomeWidgetGlanceState
import es.antonborri.home_widget.HomeWidgetGlanceStateDefinition
import es.antonborri.home_widget.actionStartActivity

class ExpenseGlanceWidget : GlanceAppWidget() {

    /**
     * Glance loads this widget's state through the plugin's definition, so the type requested from
     * currentState in provideGlance has to be HomeWidgetGlanceState to match it.
     */
    override val stateDefinition: GlanceStateDefinition<*> =
        HomeWidgetGlanceStateDefinition()

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme {
                // Read inside the composition, so each time the app pushes new values and the
                // widget is updated, the content rebuilds from the latest preferences.
                val currentState = currentState<HomeWidgetGlanceState>()
                renderContent(
                    context,
                    currentState
                )
            }
        }
    }

    @Composable
    fun renderContent(
        context: Context,
        currentState: HomeWidgetGlanceState
    ) {
        val title = context.getString(R.string.widget_title)
        val today = context.getString(R.string.widget_today)
        val month = context.getString(R.string.widget_month)
        val pref = currentState.preferences
        // Missing keys fall back to "0", so a widget placed before the app has written any totals
        // shows 0 for both; values are used as stored, with no number or currency formatting here.
        val todayData = pref.getString("todayExpense", "0")
        val monthData = pref.getString("monthExpense", "0")
        // The background colour has alpha E6, which leaves it slightly translucent, and
        // ColorProvider switches between the day and night colour with the system dark mode. The
        // whole box launches MainActivity with no URI, as the plain entry point.
        Box(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(12.dp)
                .background(
                    ColorProvider(
                        day = Color(0xE6FFFFFF),
                        night = Color(0xE6333333)
                    )
                )
                .clickable(
                    onClick = actionStartActivity<MainActivity>(context)
                )
        ) {
            Column(
                modifier = GlanceModifier.fillMaxSize(),
                verticalAlignment = Alignment.Vertical.Top
            ) {
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    // defaultWeight lets the title take all width left over, which pushes the
                    // button to the right edge of the row.
                    Text(
                        title,
                        modifier = GlanceModifier.defaultWeight(),
                        style = TextStyle(
                            color = GlanceTheme.colors.onSurface,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    )
                    // The button handles its own tap instead of the box's, and the URI passed here
                    // lets the app tell this launch apart from a plain widget tap.
                    CircleIconButton(
                        imageProvider = ImageProvider(R.drawable.ic_bookkeeping),
                        contentDescription = "bookkeeping",
                        onClick = actionStartActivity<MainActivity>(
                            context,
                            Uri.parse("finch://appwidget?action=expense")
                        ),
                        modifier = GlanceModifier.size(24.dp),
                        backgroundColor = GlanceTheme.colors.primary
                    )
                }
                Spacer(GlanceModifier.size(12.dp))
                // Both inner columns use defaultWeight, so they split the row's width evenly;
                // month sits at the start edge and today at the end edge.
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.Start
                    ) {
                        Text(
                            month,
                            style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp)
                        )
                        // toString turns the stored preference string into display text exactly as
                        // the app saved it.
                        Text(
                            monthData.toString(),
                            style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp)
                        )
                    }
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.End
                    ) {
                        Text(
                            today,
                            style = TextStyle(color = GlanceTheme.colors.onSurfaceVariant, fontSize = 12.sp)
                        )
                        Text(
                            todayData.toString(),
                            style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 14.sp)
                        )
                    }
                }
            }
        }
    }
}
