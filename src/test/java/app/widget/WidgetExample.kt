package app.widget

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: saves the values given as -Dvalues=key=value,key=value, places each of the six
 * widgets through its receiver and prints what it shows and what its taps start.
 * Not part of the test run: mvn -q test -Dtest=WidgetExample -Dvalues=monthExpense=321.50
 */
@RunWith(RobolectricTestRunner::class)
class WidgetExample {
    @Test
    fun showWidgets() {
        val host = WidgetHost()
        // Entries without '=' are dropped, and a value cannot hold a comma. Only the first '='
        // splits, so "a=1,b" saves just a=1.
        host.save(System.getProperty("values", "").split(',').filter { '=' in it }
            .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() })
        for (receiver in WidgetHost.receivers) {
            val id = host.place(receiver)
            println("== ${receiver.simpleName.removeSuffix("Receiver")}")
            if (host.failed(id)) {
                println("   Glance's error layout: the widget failed to render")
                continue
            }
            println("   texts: ${host.texts(id).joinToString(" | ")}")
            host.progress(id).forEach { println("   progress: $it") }
            // Taps are listed outermost first, so index 0 is the widget body and the rest are
            // buttons.
            host.taps(id).forEachIndexed { index, intent ->
                println("   ${if (index == 0) "tap" else "button"}: ${intent?.component?.className}" +
                    " action=${intent?.action} data=${intent?.data}")
            }
        }
    }
}
