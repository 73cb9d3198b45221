package de.pelraro.android.mailapp.maillist

/** Told the adapter position of a tapped row or row button. */
fun interface ClickListener {
    fun onClick(position: Int)
}
