/*
 * Lists the row kinds of the terms setup screen and maps each kind to string resources. Every kind
 * has a fixed title. Only REQUEST and SEND also have default, wait, success and error titles, and
 * reading those for any other kind throws IllegalStateException. Each value is computed lazily on
 * first access for each constant.
 */
package ru.sc72.iksytal.screen.terms_setup

import ru.sc72.iksytal.R

enum class CellType {
    REF, REQUEST, HEADER, RELAY1, RELAY2, RELAY3, SEND;

    val titleId by lazy {
        when (this) {
            REF -> R.string.term_setup_hint
            REQUEST -> R.string.terms_setup_button_request
            HEADER -> R.string.terms_setup_header
            RELAY1 -> R.string.terms_setup_relay_1
            RELAY2 -> R.string.terms_setup_relay_2
            RELAY3 -> R.string.terms_setup_relay_3
            SEND -> R.string.button_send
        }
    }

    /**
     * Title for the idle button, so it is valid only for REQUEST or SEND.
     */
    val defaultTitleId by lazy {
        when (this) {
            REQUEST -> R.string.terms_setup_button_request
            SEND -> R.string.button_send
            else -> throw IllegalStateException("no states for that cell type")
        }
    }

    val waitTitleId by lazy {
        when (this) {
            REQUEST -> R.string.terms_setup_button_request_wait
            SEND -> R.string.button_send_wait
            else -> throw IllegalStateException("no states for that cell type")
        }
    }

    val successTitleId by lazy {
        when (this) {
            REQUEST -> R.string.terms_setup_button_request_success
            SEND -> R.string.button_send_success
            else -> throw IllegalStateException("no states for that cell type")
        }
    }

    val errorTitleId by lazy {
        when (this) {
            // REQUEST has no error title, so callers must handle null here.
            REQUEST -> null
            SEND -> R.string.button_send_error
            else -> throw IllegalStateException("no states for that cell type")
        }
    }
}
