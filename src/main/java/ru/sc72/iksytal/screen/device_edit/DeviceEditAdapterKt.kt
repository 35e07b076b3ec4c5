@file:JvmName("DeviceEditAdapterKt")

package ru.sc72.iksytal.screen.device_edit

/**
 * View type ids shared by CellType and onCreateViewHolder; they must stay distinct.
 */
internal const val ITEM_TYPE_INPUT: Int = 0
internal const val ITEM_TYPE_PASS_EDIT: Int = 2
internal const val ITEM_TYPE_ACTIVE_SIM: Int = 3
internal const val ITEM_TYPE_FIRMWARE: Int = 4
internal const val ITEM_TYPE_DONE: Int = 5
