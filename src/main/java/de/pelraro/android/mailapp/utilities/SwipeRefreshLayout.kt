package de.pelraro.android.mailapp.utilities

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout as AndroidxSwipeRefreshLayout

/** The pull-to-refresh container of the app's lists (layouts name it by this class). */
class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AndroidxSwipeRefreshLayout(context, attrs)
