package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.RnPlayerCommand
import com.tencent.calvaza.ds.player.RnPlayerCommandType

/** The player's command kinds, under the name the player screen uses. */
typealias PlayerCommandType = RnPlayerCommandType

/**
 * A player command sent from the player screen: [type] is the command, [time] the position in
 * seconds for a seek (-1 when the command takes none). It runs as the same command the RN player
 * sends.
 */
class WRPlayerCmd(val type: PlayerCommandType, val time: Long = -1) {
    fun toRnPlayerCommand(): RnPlayerCommand = RnPlayerCommand(command = type, seekTime = time)
}

/** Runs player-screen commands through the RN player's command table. */
object WRPlayerCmdHelper {
    suspend fun execute(cmd: WRPlayerCmd) {
        ReactNativePlayerService.executeCommand(cmd.toRnPlayerCommand())
    }
}
