/*
 * Checks the text before anything leaves the app, then builds a plain-text send intent that any
 * app accepting text can take.
 */
package com.sollavo.v2.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.bralevio.v2.rc.R
import com.sollavo.core.utils.Utils

/** The report screen: the user describes the problem and sends it, with the app's version, through a chooser. */
class ReportProblemActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_problem)
        val problem = findViewById<EditText>(R.id.report_text)!!
        findViewById<View>(R.id.report_send)!!.setOnClickListener {
            // isBlank also refuses text made only of spaces or line breaks; the error is shown on
            // the field and nothing is started.
            if (problem.text.isBlank()) {
                problem.error = getString(R.string.report_empty)
            } else {
                val report = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "${problem.text}\n\n${getString(R.string.version, Utils.getVersionName())}")
                // The chooser makes the user pick the sending app each time; the report travels
                // inside it as EXTRA_INTENT.
                startActivity(Intent.createChooser(report, getString(R.string.send_report)))
            }
        }
    }
}
