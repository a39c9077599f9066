/*
 * Draws a home-screen widget that shows this month's and today's income, read from the shared
 * preferences that the home_widget plugin keeps for the widget. Glance calls provideGlance, which
 * wraps myContent in GlanceTheme. myContent reads the current state and builds a header row with a
 * title and a round button, then a row with the two income figures. Tapping the widget's
 * background starts MainActivity with no data. The header button starts the same activity with a
 * URI whose query carries action=income.
 */
package app.widget

import android.content.Context
import android.content.Intent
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

//UI设计
class HomeWidgetGlance2 : GlanceAppWidget() {
    /**
     * Because of this state definition, currentState() inside the composition returns a
     * HomeWidgetGlanceState, which is what myContent expects as its second argument.
     */
    override val stateDefinition: GlanceStateDefinition<*> = HomeWidgetGlanceStateDefinition()

    /**
     * Glance calls this when the widget needs content; provideContent supplies the composable that
     * is rendered for the widget with this id.
     */
    override suspend fun provideGlance(
        context: Context,
        id: GlanceId
    ) {
        provideContent {
            GlanceTheme {
                // currentState() is inferred from myContent's parameter type, so it only matches
                // while stateDefinition stays HomeWidgetGlanceStateDefinition.
                myContent(context, currentState())
            }
        }
    }

    /**
     * Reads the labels from string resources and the two amounts from state on each composition,
     * so the widget shows whatever strings the app last stored, with no number formatting applied
     * here.
     */
    @Composable
    fun myContent(context: Context, currentState: HomeWidgetGlanceState) {
        val title = context.getString(R.string.widget_year)
        val todayIncomeLabel = context.getString(R.string.widget_today_income)
        val monthIncomeLabel = context.getString(R.string.widget_month_income)
        val preferences = currentState.preferences
        // A key that was never written shows as "0", so a new widget displays zeros instead of
        // blank fields.
        val todayIncome = preferences.getString("todayIncome", "0")
        val monthIncome = preferences.getString("monthIncome", "0")

        // The first colour is used in light mode and the second in dark mode; the alpha byte 0xE6
        // (230 of 255) leaves the background about 90% opaque.
        val colors = ColorProvider(
            Color(0xE6FFFFFF),
            Color(0xE6333333)
        )
        val modifier = GlanceModifier.fillMaxSize().padding(12.dp).background(colors)
        // Tapping the widget opens the app without a deep link
        val launchIntent = Intent(context, MainActivity::class.java)
        // Setting the data to null marks this intent as a plain launch, unlike the header button's
        // intent, which has the same action and target but carries a URI.
        launchIntent.data = null
        // Both intents use the home_widget plugin's launch action, so only their data tells the
        // two taps apart.
        launchIntent.action = "es.antonborri.home_widget.action.LAUNCH"
        Box(
            modifier = modifier.clickable(actionStartActivity(launchIntent))
        ) {
            Column(
                modifier = GlanceModifier.fillMaxSize(),
                verticalAlignment = Alignment.Vertical.Top
            ) {
                //标题
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    // Giving the title defaultWeight lets it take all the width the button doesn't
                    // need, which pushes the button to the right edge.
                    Text(
                        title,
                        modifier = GlanceModifier.defaultWeight(),
                        style = TextStyle(
                            color = GlanceTheme.colors.onSurface,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    )
                    val bookkeepingIntent = Intent(context, MainActivity::class.java)
                    // The query parameter action=income reaches MainActivity as the intent's data.
                    bookkeepingIntent.data = Uri.parse("finch://appwidget?action=income")
                    bookkeepingIntent.action = "es.antonborri.home_widget.action.LAUNCH"
                    // The button is 24dp and filled with the theme's primary colour; "bookkeeping"
                    // is its content description.
                    CircleIconButton(
                        ImageProvider(R.drawable.ic_bookkeeping),
                        "bookkeeping",
                        actionStartActivity(bookkeepingIntent),
                        GlanceModifier.size(24.dp),
                        backgroundColor = GlanceTheme.colors.primary
                    )
                }
                // Puts 12dp of space between the header and the income row.
                Spacer(GlanceModifier.size(12.dp))

                //收入
                Row(
                    modifier = GlanceModifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Vertical.CenterVertically
                ) {
                    //本月收入
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.Start
                    ) {
                        // The two columns each have defaultWeight, so they split the row in half;
                        // month income sits on the left half and today's income on the right.
                        Text(
                            monthIncomeLabel,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        )
                        Text(
                            monthIncome.toString(),
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 14.sp
                            )
                        )
                    }
                    //今日收入
                    Column(
                        modifier = GlanceModifier.defaultWeight(),
                        horizontalAlignment = Alignment.Horizontal.End
                    ) {
                        Text(
                            todayIncomeLabel,
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        )
                        // The amount is shown exactly as it was stored, with no formatting
                        // applied.
                        Text(
                            todayIncome.toString(),
                            style = TextStyle(
                                color = GlanceTheme.colors.onSurface,
                                fontSize = 14.sp
                            )
                        )
                    }
                }
            }
        }
    }
}
