package app.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

// One receiver a widget: the launcher's APPWIDGET_UPDATE reaches it through the manifest, and
// Glance then draws the widget that it hands out.

class HomeWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * WidgetHost.receivers lists these six receivers in this order. A receiver added here is only
     * exercised by the tests once it is added there too.
     */
    override val glanceAppWidget: GlanceAppWidget = HomeWidget()
}

class HomeWidget2Receiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = HomeWidget2()
}

class HomeWidgetGlanceReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = HomeWidgetGlance()
}

class ExpenseGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = ExpenseGlanceWidget()
}

class HomeWidgetGlance2Receiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = HomeWidgetGlance2()
}

class GlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = GlanceWidget()
}
