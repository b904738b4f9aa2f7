package me.hello.chatbot.allmsg

/**
 * Why a notification was not read aloud, or why its speech was cut off.
 */
enum class IgnoreReason {
    APP,
    EMPTY_MSG,
    STRING_REQUIRED,
    STRING_IGNORED,
    IDENTICAL,
    SUSPENDED,
    QUIET,
    SILENT,
    CALL,
    SCREEN_OFF,
    SCREEN_ON,
    HEADSET_OFF,
    HEADSET_ON,
    SHAKE,
    SERVICE_STOPPED,
    TTS_FAILED,
    TTS_LENGTH_LIMIT,
    TTS_INTERRUPTED,
}
