/*
 * Extends SmsCommand with mutable id, selection, name, device and ordering fields.
 */
package ru.sc72.iksytal.model

interface SmsCommandButton : SmsCommand {
    var id:Int
    var selected:Int
    var name:String
    var deviceId:Int
    var mainOrderIndex:Int
}
