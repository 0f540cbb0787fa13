package com.sina.mail.list.controller.setting

/**
 * Result of a settings request (feedback) posted on the EventBus. The fields are read directly
 * from Java.
 */
class SettingEvent(
    @JvmField val type: String,
    @JvmField val success: Boolean,
    @JvmField val message: String
)
