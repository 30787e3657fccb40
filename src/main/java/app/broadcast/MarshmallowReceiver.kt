package app.broadcast

import android.os.Build

/**
 * Takes the receiver types that need API 23 or later.
 */
class MarshmallowReceiver(sources: ReceiverFactory) :
    CommonReceiver(sources, ReceiverType.entries.filter { it.minSdk >= Build.VERSION_CODES.M })
