/*
 * Checks each widget under Robolectric: it saves values into the home_widget preferences, places
 * the widget through its receiver, then reads the texts, progress bars and tap intents it draws.
 * Each test gets its own WidgetHost, whose construction starts a test WorkManager before any
 * widget is placed. Values must be saved before placing, because placing draws the widget at once.
 * Later saves show only after an explicit update.
 */
package app.widget

import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.xinran.finch.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val host = WidgetHost()

    /**
     * An empty values map still commits, so the widget falls back to its defaults for every key.
     */
    private fun show(receiver: Class<out GlanceAppWidgetReceiver>, vararg values: Pair<String, String>): Int {
        host.save(values.toMap())
        return host.place(receiver)
    }

    /** Every tap opens MainActivity with the launch action; only the buttons carry [buttonData]. */
    private fun assertTaps(id: Int, vararg buttonData: String) {
        val taps = host.taps(id)
        // Expects one whole-widget tap plus one per button; host.taps lists clickable views
        // outermost first, so with one buttonData entry two intents come back.
        assertEquals(1 + buttonData.size, taps.size)
        for (intent in taps) {
            assertEquals(MainActivity::class.java.name, intent?.component?.className)
            assertEquals("es.antonborri.home_widget.action.LAUNCH", intent?.action)
        }
        // The root's tap only opens the app, so its data must not be a finch deep link.
        assertNotEquals("finch", taps[0]?.data?.scheme)
        // Buttons follow the root in drawing order, so their data strings are compared in that
        // order.
        assertEquals(buttonData.toList(), taps.drop(1).map { it?.dataString })
    }

    @Test
    fun homeWidgetShowsMonthAndTodayAmounts() {
        val id = show(HomeWidgetReceiver::class.java,
            "monthIncome" to "900", "monthExpense" to "321.50", "todayExpense" to "12.30")
        assertEquals(listOf("Overview", "Income", "900", "Expense", "321.50", "Today", "12.30"), host.texts(id))
        assertTaps(id)
    }

    @Test
    fun homeWidget2ShowsIncomeAgainstItsBudget() {
        val id = show(HomeWidget2Receiver::class.java,
            "monthIncome" to "900", "incomeBudget" to "1000", "incomeBudgetProgress" to "0.9")
        assertEquals(listOf("Income this month", "900", "Income target", "1000"), host.texts(id))
        assertEquals(0.9f, host.progress(id).single(), 0.01f)
        assertTaps(id)
    }

    @Test
    fun homeWidgetGlanceShowsExpenseAgainstItsBudget() {
        val id = show(HomeWidgetGlanceReceiver::class.java,
            "monthExpense" to "321.50", "expenseBudget" to "800", "expenseBudgetProgress" to "0.4")
        assertEquals(listOf("Expense this month", "321.50", "Budget", "800"), host.texts(id))
        assertEquals(0.4f, host.progress(id).single(), 0.01f)
        assertTaps(id)
    }

    @Test
    fun expenseGlanceWidgetShowsExpensesAndItsButtonAddsAnExpense() {
        val id = show(ExpenseGlanceWidgetReceiver::class.java, "monthExpense" to "321.50", "todayExpense" to "12.30")
        assertEquals(listOf("Overview", "This month", "321.50", "Today", "12.30"), host.texts(id))
        assertTaps(id, "finch://appwidget?action=expense")
    }

    @Test
    fun homeWidgetGlance2ShowsIncomeAndItsButtonAddsAnIncome() {
        val id = show(HomeWidgetGlance2Receiver::class.java, "monthIncome" to "900", "todayIncome" to "5")
        assertEquals(listOf("This year", "Income this month", "900", "Income today", "5"), host.texts(id))
        assertTaps(id, "finch://appwidget?action=income")
    }

    @Test
    fun glanceWidgetShowsExpensesAndTheBudgetAsATruncatedPercent() {
        val id = show(GlanceWidgetReceiver::class.java,
            "todayExpense" to "12.30", "monthExpense" to "321.50", "expenseBudgetProgress" to "0.375")
        // With progress 0.375 the percent reads 37%, not 38%: the fraction is truncated rather
        // than rounded.
        assertEquals(
            listOf("Spent today", "12.30", "Spent this month", "321.50", "Budget used", "37%"),
            host.texts(id)
        )
        assertTaps(id, "finch://appwidget?action=expense")
    }

    @Test
    fun keysNeverSavedShowZero() {
        val id = show(GlanceWidgetReceiver::class.java)
        // Labels and values alternate, so odd indices pick out the three values.
        assertEquals(listOf("0", "0", "0%"), host.texts(id).filterIndexed { index, _ -> index % 2 == 1 })
    }

    @Test
    fun progressThatIsNotANumber() {
        // The two bars fall back to empty; GlanceWidget's percent has no fallback and fails.
        for (receiver in listOf(HomeWidget2Receiver::class.java, HomeWidgetGlanceReceiver::class.java)) {
            // Both keys are saved at once so that either receiver finds the bad value under the
            // key it reads.
            val id = show(receiver, "incomeBudgetProgress" to "n/a", "expenseBudgetProgress" to "n/a")
            assertFalse(host.failed(id))
            // The single bar reads 0, its empty fallback, rather than the error layout.
            assertEquals(0f, host.progress(id).single())
        }
        assertTrue(host.failed(show(GlanceWidgetReceiver::class.java, "expenseBudgetProgress" to "n/a")))
    }

    @Test
    fun anUpdateAfterANewSaveShowsTheNewValue() {
        val id = show(ExpenseGlanceWidgetReceiver::class.java, "todayExpense" to "1")
        host.save(mapOf("todayExpense" to "2"))
        // The update forces a fresh draw, and the widget's state is rebuilt from the preferences
        // on each read, so the new value appears.
        host.update(ExpenseGlanceWidgetReceiver::class.java, id)
        assertEquals("2", host.texts(id).last())
    }
}
