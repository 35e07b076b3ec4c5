/*
 * Shows two developer contact blocks filled from string resources, each with a button that opens
 * an email chooser. Both buttons build an ACTION_SEND intent with the same type and subject and
 * differ only in the recipient. The unsuffixed title, site and text views show the info_2 strings,
 * and the views suffixed 2 show info_1.
 */
package ru.sc72.iksytal.screen.info

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import ru.sc72.iksytal.R

class AboutDeveloperFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_about_developer, container, false)
    }

    /**
     * This runs after onCreateView, so getView() returns the inflated fragment_about_developer
     * layout here.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView().findViewById<TextView>(R.id.title).setText(R.string.info_2_developer_title)
        getView().findViewById<TextView>(R.id.site).setText(R.string.info_2_developer_site)
        getView().findViewById<TextView>(R.id.text).setText(R.string.info_2_developer_text)

        getView().findViewById<Button>(R.id.write2).setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type asks for apps that handle email-style messages, and
            // createChooser lets the user pick one on each tap.
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@studio-a.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Разработка мобильных приложений")
            // If no activity can take the chooser intent, ActivityNotFoundException is caught and
            // the tap has no effect.
            try {
                startActivity(Intent.createChooser(emailIntent, "Отправить письмо..."))
            } catch (ex: ActivityNotFoundException) {
            }
        }

        getView().findViewById<TextView>(R.id.title2).setText(R.string.info_1_developer_title)
        getView().findViewById<TextView>(R.id.site2).setText(R.string.info_1_developer_site)
        getView().findViewById<TextView>(R.id.text2).setText(R.string.info_1_developer_text)

        // This builds the same intent as the write2 handler with a different recipient.
        getView().findViewById<Button>(R.id.write).setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@studio-b.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Разработка мобильных приложений")
            try {
                startActivity(Intent.createChooser(emailIntent, "Отправить письмо..."))
            } catch (ex: ActivityNotFoundException) {
            }
        }
    }
}
