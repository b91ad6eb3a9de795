package dev.landarex.core.cluster

/**
 * Pure decisions about panel writes: how a write is judged from what is read back, and how it is logged.
 */
object PanelFrame {

    private const val HEX = 16

    /**
     * Judges a write by reading the register back. A write whose read-back is missing is
     * **unknown**, not confirmed: only an answer equal to what we wrote counts as acted on.
     */
    fun classifyWrite(accepted: Boolean, written: Int, readBack: Int?): PanelWriteOutcome = when {
        // Rejection is checked first, so a rejected write is never ACTED_ON even when its
        // read-back matches.
        !accepted -> PanelWriteOutcome.REJECTED
        readBack == null -> PanelWriteOutcome.UNKNOWN
        readBack == written -> PanelWriteOutcome.ACTED_ON
        else -> PanelWriteOutcome.INERT
    }

    /**
     * Like [classifyWrite], but for registers that read back through a status register the
     * read-back is judged with [classifyStatusWrite].
     */
    fun classifyWrite(
        register: PanelRegister,
        accepted: Boolean,
        written: Int,
        readBack: Int?,
    ): PanelWriteOutcome = if (register.readsBackFromStatus) {
        // The read-back here is the status register's answer.
        classifyStatusWrite(accepted, written, statusAnswer = readBack)
    } else {
        classifyWrite(accepted, written, readBack)
    }

    /**
     * Judges a write by the status answer. A status equal to what we wrote is acted on even if the
     * write itself was not accepted; otherwise a rejected write is REJECTED, an unread status
     * (`null`) is UNKNOWN and any other status is INERT.
     */
    fun classifyStatusWrite(accepted: Boolean, written: Int, statusAnswer: Int?): PanelWriteOutcome = when {
        // Checked before acceptance: a matching status outranks a rejected write, the reverse of
        // the order in the plain classifyWrite.
        statusAnswer == written -> PanelWriteOutcome.ACTED_ON
        !accepted -> PanelWriteOutcome.REJECTED
        statusAnswer == null -> PanelWriteOutcome.UNKNOWN
        else -> PanelWriteOutcome.INERT
    }

    /**
     * The log line for a write judged through a status register.
     */
    fun statusWriteLogLine(
        register: PanelRegister,
        written: Int,
        answerWord: Int,
        statusAnswer: Int?,
        statusReadAnswer: Int?,
        outcome: PanelWriteOutcome,
    ): String {
        // The status read's own answer is only reported when the status value itself is missing.
        val status = if (statusAnswer != null) "$statusAnswer" else {
            "not read${statusReadAnswer.let { if (it != null) " (its read answered $it)" else "" }}"
        }
        // Printed unsigned so a negative word shows its 32-bit pattern, e.g. -1 gives ffffffff.
        val answer = answerWord.toUInt().toString(HEX)
        return "${register.name} (fid ${register.fid}) written $written: answer word $answerWord " +
            "(0x$answer), status $status (fid ${register.readBackFid}), ${outcome.name} (spec 02 R66h)"
    }
}
