package ir.milanor.androidloadingfragment

private const val FILE_NAME = "fileName"
private const val IS_CANCELABLE = "fileName"
/**
 * These keys are plain strings, so writer and reader must use the same constant.
 */
private const val FILE_NAME_BUNDLE = "fileNameBundle"
private const val IS_CANCELABLE_BUNDLE = "isCancelableBundle"
