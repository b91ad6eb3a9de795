/*
 * Bundles a write entry, its value and subject; address comes from the entry.
 */
package dev.landarex.core.safety

import dev.landarex.core.param.Address

data class ApprovedWrite(val entry: WriteEntry, val value: Int, val subject: GateSubject) {
    val address: Address get() = entry.address
}
