/*
 * Screen whose onCreate only inflates the activity_term_names layout, with no state and no input
 * handling.
 */
package ru.sc72.iksytal.screen.term_names

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import ru.sc72.iksytal.R

class TermNamesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_names)
    }
}
