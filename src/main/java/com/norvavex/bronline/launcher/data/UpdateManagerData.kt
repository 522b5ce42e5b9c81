/*
 * Data types and the two singleton flows that carry download progress and errors from the worker
 * to the update screen.
 */
package com.norvavex.bronline.launcher.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Sizes in bytes. */
data class SizeOfUpdate(val sizeOfUpdate: Long, val requiredFreeSpaceForUpdate: Long)

data class UpdateManagerProgress(val fileName: String, val downloadedBytes: Long, val percent: Int)

/** Download progress, published by UpdateManagerWorker. */
@Singleton
class UpdateManagerCallbackData @Inject constructor() {
    /**
     * Has no replay, so collectors only see values emitted after they subscribe. With 64 extra
     * slots and DROP_OLDEST, tryEmit never fails and drops the oldest progress when collectors
     * lag.
     */
    val progressFlow = MutableSharedFlow<UpdateManagerProgress>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}

/** Download errors, published by UpdateManagerWorker. */
@Singleton
class UpdateManagerErrorCallbackData @Inject constructor() {
    /**
     * Same scheme as progressFlow with 8 slots, so a burst of more than 8 unread errors keeps only
     * the latest 8.
     */
    val errorFlow = MutableSharedFlow<String>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
