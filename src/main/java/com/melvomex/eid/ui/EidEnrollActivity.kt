package com.melvomex.eid.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The enrolment screen: holds [SignCsrFragment]; the tokens come in the intent's extras. */
class EidEnrollActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SignCsrFragment()).commit()
    }
}
