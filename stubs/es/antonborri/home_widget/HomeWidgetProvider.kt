/*
 * Stand-in for the home_widget Flutter plugin's HomeWidgetProvider, which no Maven registry
 * serves. A small working replacement: the system's widget update reaches the subclass's
 * four-argument onUpdate together with the HomeWidgetPreferences file that the app writes.
 */
package es.antonborri.home_widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences

abstract class HomeWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(
            context,
            appWidgetManager,
            appWidgetIds,
            context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE),
        )
    }

    abstract fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences,
    )
}
