package ru.sc72.iksytal.screen.active_sim

/**
 * View type ids that CellType maps its cells onto; they must stay distinct.
 */
const val ITEM_TYPE_IN_APP = 1
const val ITEM_TYPE_CHANGE = 2
const val ITEM_TYPE_IN_PHONE = 3
