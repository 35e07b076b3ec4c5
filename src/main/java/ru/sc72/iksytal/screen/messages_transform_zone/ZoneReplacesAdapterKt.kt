@file:JvmName("ZoneReplacesAdapterKt")

package ru.sc72.iksytal.screen.messages_transform_zone

/**
 * These double as RecyclerView view types and mapTypes values, so they must stay distinct.
 */
internal const val ITEM_HINT = 1
internal const val ITEM_HEADER = 2
internal const val ITEM_CELL = 3
