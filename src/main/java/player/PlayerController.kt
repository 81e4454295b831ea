/*
 * Stores the most recent player update, which may be null.
 */
package player

import events.PlayerUpdate

class PlayerController {

    @JvmField var currentUpdate: PlayerUpdate? = null

    fun handleUpdate(update: PlayerUpdate?) {
        currentUpdate = update
    }
}
