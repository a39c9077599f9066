// Stand-in for the app's MainActivity, whose screen is the app's Flutter UI, not part of this
// project: it only lets a widget's tap open it.
package com.xinran.finch

import android.app.Activity

class MainActivity : Activity()
